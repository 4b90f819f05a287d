package app.collection;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Objects implementing this interface should be able to provide a {@link org.json.JSONObject} representation of the Object.
 */
public interface Jsonable extends Serializable
    {
    
    /**
     * Returns the JSON representation of this object.
     */
    JSONObject toJson( );

    }
