package com.sina.push.utils;

/**
 * A convenience class to represent name-value pairs.
 */
public class Pair2<F, S> {
    public final F first;
    public final S second;
    
    /**
     * Constructor for a Pair.
     * 
     * @param first the first object in the Pair
     * @param second the second object in the pair
     */
    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }
    
    @Override
    public boolean equals(Object o) { 
        if(o == this) {
            return true;
        }
        if(!(o instanceof Pair2<?, ?>)) {
            return false;
        }
        try {
            @SuppressWarnings("unchecked")
            Pair2<F, S> p = (Pair2<F, S>) o;
            
            // Both fields are dereferenced here and in hashCode, so neither may be null.
            return first.equals(p.first) && second.equals(p.second);
        } catch (ClassCastException e) { 
            return false;
        }
    }
    
    @Override
    public int hashCode() { 
        // Example: first hashing to 1 and second to 2 gives (17*31+1)*31+2 = 16370.
        int hash = 17;
        hash = hash * 31 + first.hashCode();
        hash = hash * 31 + second.hashCode();
        return hash;
    }
    
    public static <A, B> Pair2<A, B> of(A a, B b) {
        return new Pair2<A, B>(a, b);
    }
}
