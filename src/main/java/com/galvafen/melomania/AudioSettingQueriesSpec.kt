package com.galvafen.melomania

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * AudioSetting.sq: the stored preset (EqualizerPreset.value) in the `audio_setting` row.
 */
interface AudioSettingQueriesSpec : Transacter {
  /**
   * The Query is empty when no row has this id.
   */
  fun <T : Any> selectById(id: Long, mapper: (id: Long, audio_setting: Int) -> T): Query<T>

  /**
   * audioSetting holds an EqualizerPreset.value.
   */
  fun insertAudioSetting(id: Long?, audioSetting: Int)
}
