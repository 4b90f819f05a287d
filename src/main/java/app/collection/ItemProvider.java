package app.collection;

import java.util.Collection;

/**
 * Contract for item provider, provides a method to get the list of items it contains.
 */
public interface ItemProvider
    {
    
    /**
     * @return the collection of items.
     */
    Collection<Jsonable> getItems( );

    }
