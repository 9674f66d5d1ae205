package core.news.exception;

/**
 * Exception for null value
 */
public class NullValueException extends NullPointerException {
    public NullValueException(String msg) {
        super(msg);
    }
}
