/*
 * Exception that wraps a cause and prints the cause's trace after its own message.
 */
package app.de;

public final class NestedException extends Exception
{
	public Throwable cause;

	public NestedException(String s, XmlParser pr, Throwable cause)
	{
		// The message joins whichever parts are present; for example, s "bad" with no parser and
		// cause x gives "bad caused by: x".
		super((new StringBuffer().append((s != null) ? new StringBuffer().append(s).append(" ").toString() : "").append((pr != null) ? new StringBuffer().append("(position:").append(pr.getPosition()).append(") ").toString() : "").append((cause != null) ? new StringBuffer().append("caused by: ").append(cause).toString() : "").toString()));
		this.cause = cause;
	}

	public final void printStackTrace()
	{
		if (this.cause == null)
		{
			super.printStackTrace();
			return;
		}
		// Holding System.err's lock keeps both traces together against other writers that also
		// lock it.
		synchronized (System.err)
		{
			System.err.println(new StringBuffer().append(super.getMessage()).append("; nested exception is:").toString());
			this.cause.printStackTrace();
		}
	}
}
