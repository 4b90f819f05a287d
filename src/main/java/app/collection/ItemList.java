package app.collection;

import java.util.Collection;

/**
 * Contract for item list, provides methods to add and remove items from the list.
 */
public interface ItemList
    {
    
    /**
     * Returns the top item of the list.
     */
    Jsonable pop( );
    
    
    /**
     * Whether no items remain to pop.
     */
    boolean isEmpty( );
    
    
    /**
     * Returns true if the list changed, per the Collection convention.
     */
    boolean addAll( Collection<? extends Jsonable> itemCollection );
    
    }
