package ai.solsavia.code;

/**
 * Lock for the SDK's view tags.
 */
public class ViewTagLock {
}
