package oracle.dbtools.exceptions;

/**
 * Exception used to indicate that a process has failed and that we have message(s) that should be logged.
 */
public class ProcessFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Shadows Throwable's message; getMessage returns only this field, so a message passed to a
	 * superclass constructor is never seen.
	 */
	String Message=null;

	Exception originalException;
	
	@Override
	public String getMessage(){
		return this.Message;
	}
	
	public Exception getOriginalException (){
		return this.originalException;
	}
	
	public void setMessage (String m){
		this.Message=m;
	}
	
	/**
	 * Both arguments are stored as given and may be null; the wrapped exception is not passed on
	 * as the cause.
	 */
	public ProcessFailedException (Exception e,String m){
		this.Message=m;
		this.originalException=e;
		
	}
}
