// Stands in for RxHttp's Progress (Maven Central does not serve RxHttp): how far a download has
// got; the last one of a download is completed and carries its result.
package rxhttp.wrapper.entity;

public class Progress<T> {
    private int progress;
    private long currentSize;
    private long totalSize;
    private T result;
    private boolean completed;

    public Progress() {
    }

    public Progress(int progress, long currentSize, long totalSize) {
        this.progress = progress;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    public Progress(T result, long currentSize, long totalSize) {
        this(100, currentSize, totalSize);
        this.result = result;
        this.completed = true;
    }

    public int getProgress() {
        return progress;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isCompleted() {
        return completed;
    }

    public T getResult() {
        return result;
    }
}
