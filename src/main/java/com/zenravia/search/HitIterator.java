package com.zenravia.search;

import com.zenravia.WspRuntimeException;

import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.search.Hits;

/** Handles the parsing of the Lucene Hits into a more suitable
 *  iterator for the WSP framework.
 *
 */

public class HitIterator
    implements Iterator {

    //========================================================================

    /** The hits passed to us by the Lucene search. */
    protected Hits fieldHits;

    /** The number of hits we've processed. */
    protected int hitCount = 0;

    /** The offset to use when accessing the hits. */
    protected int startOffset = 0;
    
    //========================================================================

    /**
     * Constructor: A list of hits returned from a Lucene search.
     *
     * @param inHits A set of hits returned from a Lucene search.
     */

    public HitIterator(Hits inHits) {
        setHits(inHits);
    }

    public HitIterator() { }

    /**
     * Set the list of hits.
     *
     * @param inHits List of hits from Lucene.
     */
    public void setHits(Hits inHits) {
	fieldHits = inHits;
    }


    /**
     * Retreive the list of hits
     *
     * @return List of hits from Lucene
     */
    public Hits getHits() {
        return fieldHits;
    }

    /**
     * whther there are any more accessible items in the iterator.
     *
     * @return True if there are more items accessible.
     */
    public boolean hasNext() {
        return hitCount < getHits().length();
    }

    /**
     * Return the next element in the iterator.
     *
     * @return The next accessible item (a Lucene Document in this case)
     */
    public Object next() {

        try {

            return getHits().doc(startOffset + hitCount++);

        } catch (IOException ex) {

	    throw new WspRuntimeException(ex);

        }

    }

    
    /**
     * Does nothing; items are not removed.
     *
     */
    public void remove() {

    }

    //========================================================================
}
