/**
 * A Runnable whose run method returns at once without doing anything.
 */
public final class IdleTask implements Runnable

 {

    private String name;

    public final void run() {
    }
}
