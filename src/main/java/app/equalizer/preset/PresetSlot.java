/*
 * Numbers the custom preset slots 1 to 3, with NotSelected at 4; these differ from
 * EqualizerPreset's Custom1 to Custom3 values, 6 to 8.
 */
package app.equalizer.preset;

public enum PresetSlot
    {
        Custom1(1),
        Custom2(2),
        Custom3(3),
        NotSelected(4);
        
        private final int value;
        
        
        private PresetSlot( int value )
            {
            this.value = value;
            }
        
        
        /**
         * @return the value
         */
        public final int getValue()
            {
            return value;
            }
    }
