/*
 * Stand-in for FML's ParallelDispatchEvent: a lifecycle event whose listeners may enqueue work for
 * the main thread. Here dispatch is sequential and the loader runs the enqueued work, in the order
 * it was enqueued, as soon as it has posted the event to every mod's bus.
 */
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.neoforged.fml.ModContainer;

public abstract class ParallelDispatchEvent extends ModLifecycleEvent {
    private final List<Runnable> work = new ArrayList<>();

    protected ParallelDispatchEvent() {
    }

    protected ParallelDispatchEvent(ModContainer container) {
        super(container);
    }

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        synchronized (work) {
            work.add(() -> {
                try {
                    runnable.run();
                    future.complete(null);
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                    throw t;
                }
            });
        }
        return future;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        synchronized (work) {
            work.add(() -> {
                try {
                    future.complete(supplier.get());
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                    throw t;
                }
            });
        }
        return future;
    }

    /** Runs and clears the enqueued work, including work enqueued while it runs. Called by the loader. */
    public void runEnqueuedWork() {
        while (true) {
            List<Runnable> batch;
            synchronized (work) {
                if (work.isEmpty()) {
                    return;
                }
                batch = new ArrayList<>(work);
                work.clear();
            }
            for (Runnable r : batch) {
                r.run();
            }
        }
    }
}
