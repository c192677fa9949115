package Util;

/**
 * Result handler of a JS bridge call.
 */
public interface CompletionHandler<T> {
    void complete(T data);

    void complete();

    void setProgressData(T progress);
}
