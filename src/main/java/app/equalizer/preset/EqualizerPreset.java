/*
 * Names the equalizer presets with values 0 to 9 matching declaration order: six fixed curves,
 * three custom entries, and CustomNotSaved last at 9.
 */
package app.equalizer.preset;

public enum EqualizerPreset
    {
        Neutral(0),
        Immersive(1),
        RnB(2),
        Electronic(3),
        Rock(4),
        Voice(5),
        Custom1(6),
        Custom2(7),
        Custom3(8),
        CustomNotSaved(9);
        
        private final int value;
        
        
        private EqualizerPreset( int value )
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
