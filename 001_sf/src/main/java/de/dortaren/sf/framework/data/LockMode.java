package de.dortaren.sf.framework.data;

/**
  * Simple enum representing the supported locking modes.
  *
  */
public final class LockMode {

  /**
    * Never ever use locking.
    */
  public static final byte NO_LOCKING = 0;

  /**
    * Use optimistic locking.
    */
  public static final byte OPTIMISTIC_LOCKING = 1;

  /**
    * Use SELECT ... FOR UPDATE.
    */
  public static final byte PESSIMISTIC_LOCKING = 2;

  /**
    * Returns the name of a locking mode.
    *
    * @param lockMode a mode as defined by the XXX_LOCKING constants.
    * @return a (constant) locking name.
    */
  public static String getName(byte lockMode) {
    // Unknown values give a name instead of throwing, so this can be used in messages.
    switch (lockMode) {
      case NO_LOCKING:
        return "NO_LOCKING";
      case OPTIMISTIC_LOCKING:
        return "OPTIMISTIC_LOCKING";
      case PESSIMISTIC_LOCKING:
        return "PESSIMISTIC_LOCKING";
      default:
        return "UNKNOWN_LOCKING(" + lockMode + ")";
    }
  }

  /**
    * Ensures that the specified locking mode is one of the supported locking modes.
    *
    * @param lockMode a locking mode.
    * @return the validated locking mode.
    * @throws IllegalArgumentException if the locking mode is not valid.
    */
  public static byte ensureValid(byte lockMode) {
    switch (lockMode) {
      case NO_LOCKING:
      case OPTIMISTIC_LOCKING:
      case PESSIMISTIC_LOCKING:
        break;
      default:
        throw new IllegalArgumentException("lockMode must be one of LockMode.NO_LOCKING, LockMode.OPTIMISTIC_LOCKING, or LockMode.PESSIMISTIC_LOCKING");
    }
    // The unchanged value is returned so a check can be written inline in an assignment.
    return  lockMode;
  }

}
