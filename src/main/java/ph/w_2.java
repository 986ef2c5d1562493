package ph;

/** Holds a value that is set after the holder has been handed on (e.g. a dialog shown later). */
public final class w_2<T> {
    public T d;
}
