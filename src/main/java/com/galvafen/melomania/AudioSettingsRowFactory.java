/*
 * Contract for building an AudioSettingsRow from a timestamp and a function of (Long, Integer),
 * and for updating with a timestamp and a volume.
 */
package com.galvafen.melomania;

import functions.Function2;
import query.AudioSettingsRow;

public interface AudioSettingsRowFactory {

    <T> AudioSettingsRow<T> createRow(long timeStampInMillis, Function2<? super Long, ? super Integer, ? extends T> filterLogic);

    void update(Long timeStampInMillis, int volume);
}
