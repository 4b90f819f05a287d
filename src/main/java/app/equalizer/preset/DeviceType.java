/*
 * Lists the supported device kinds, each with a text code and numeric id; None stands for no
 * device, with an empty code and id -1.
 */
package app.equalizer.preset;

public enum DeviceType
    {
        Melomania1("melomania-1+", 1),
        MTouch("melomania-touch", 2),
        None("", -1);
        
        private final String code;
        private final int id;


        private DeviceType( String code, int id )
            {
            this.code = code;
            this.id = id;
            }
        
        /**
         * @return the code
         */
        public final String getCode()
            {
            return code;
            }


        /**
         * @return the id
         */
        public final int getId()
            {
            return id;
            }
    }
