/*
 * Holds two int resource identifiers, fixed once when the class loads.
 */
package app.resources;

/** Resource id constants. */
public final class ResourceIdsA {

     /**
      * Sets each blank final field exactly once.
      */
     static
    {
        firstResourceId_ = 2131427330;
        secondResourceId_ = 2131427344;
    }

    public static final int firstResourceId_;
    public static final int secondResourceId_;
}
