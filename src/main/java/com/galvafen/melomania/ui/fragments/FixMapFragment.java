package com.galvafen.melomania.ui.fragments;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map of fragment_findearbud (@id/googlemap), nested in FindEarbudFragment's layout.
 */
public class FixMapFragment extends SupportMapFragment {
}
