package app.resources;

/** Resource id constants. */
public final class ResourceIdsA {

     /**
      * Runs once, when the class is initialized. Each blank final below must be assigned exactly
      * once here, or the class will not compile.
      */
     static
    {
        firstResourceId_ = 2131427330;
        // These values come from a static block, not a constant expression, so they are not
        // compile-time constants. Other classes read them at run time and cannot use them as
        // switch case labels.
        secondResourceId_ = 2131427344;
    }

    public static final int firstResourceId_;
    public static final int secondResourceId_;
}
