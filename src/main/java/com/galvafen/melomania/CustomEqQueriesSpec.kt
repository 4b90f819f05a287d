/*
 * Reads and writes custom_eq rows keyed by slot value; each row is turned into the caller's type
 * through the supplied mapper.
 */
package com.galvafen.melomania

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * CustomEq.sq: one `custom_eq` row per slot (PresetSlot.value): base preset, five chart values and
 * five gains.
 */
interface CustomEqQueriesSpec : Transacter {
  /**
   * The query's result is whatever mapper builds from the twelve column values of the row for the
   * given slot.
   */
  fun <T : Any> selectBySelectedCustomEq(selected_custom_eq: Int, mapper: (
    selected_custom_eq: Int,
    base_preset: Int,
    ui_1: Float,
    ui_2: Float,
    ui_3: Float,
    ui_4: Float,
    ui_5: Float,
    audio_1: Float,
    audio_2: Float,
    audio_3: Float,
    audio_4: Float,
    audio_5: Float,
  ) -> T): Query<T>

  /**
   * The values are taken in the same column order as the mapper of selectBySelectedCustomEq.
   */
  fun insertCustomEq(
    selected_custom_eq: Int?,
    base_preset: Int,
    ui_1: Float,
    ui_2: Float,
    ui_3: Float,
    ui_4: Float,
    ui_5: Float,
    audio_1: Float,
    audio_2: Float,
    audio_3: Float,
    audio_4: Float,
    audio_5: Float,
  )
}
