/*
 * Exception whose message joins an optional text, the parser's position and an optional cause,
 * leaving out null parts, and which keeps the cause so printStackTrace prints both. For example,
 * text "bad tag" at position 12 with no cause gives "bad tag (position:12) ".
 */
package app.ui;

public final class PositionedException extends Exception {
   public Throwable cause;

   public PositionedException(String msg, XmlParser doc, Throwable ex) {
      super((msg != null ? new StringBuffer().append(msg).append(" ").toString() : "") + (doc != null ? new StringBuffer().append("(position:").append(doc.getPosition()).append(") ").toString() : "") + (ex != null ? new StringBuffer().append("caused by: ").append(ex).toString() : ""));
      this.cause = ex;
   }

   public final void printStackTrace() {
      if (this.cause == null) {
         super.printStackTrace();
      } else {
         // Holding System.err's lock keeps the header line and the nested trace together.
         synchronized(System.err) {
            System.err.println(new StringBuffer().append(super.getMessage()).append("; nested exception is:").toString());
            this.cause.printStackTrace();
         }
      }

   }
}
