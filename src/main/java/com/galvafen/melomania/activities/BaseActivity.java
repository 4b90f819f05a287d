package com.galvafen.melomania.activities;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import gaia.GaiaConnection;

/**
 * Base of the screens that talk to the earphones. It holds the link service while a
 * ServiceActivity is bound to it; the screens and their fragments reach it as BaseActivity.service
 * or ServiceActivity.service.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so every screen shares one instance. It is null while no ServiceActivity holds the
     * binding.
     */
    public static GaiaConnection service;

    protected void showToast(int textId) {
        Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
    }
}
