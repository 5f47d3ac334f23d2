package r2;

import A2.Cancellable;
import A2.TaskBase;

// Abstract class implements both Runnable and Cancellable interfaces
public abstract class RunnableTask extends TaskBase implements Runnable, Cancellable {
}
