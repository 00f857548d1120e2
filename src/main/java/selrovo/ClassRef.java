/*
 * Gives the method names InvokeRewriter uses in place of each array load and store opcode, one per
 * element kind. A name of "" tells it to leave that opcode as it is.
 */
package selrovo;

/**
 * Names the replacement methods that InvokeRewriter calls for array loads
 * and stores; "" leaves that opcode alone.  The caller hands it in.
 */
public interface ClassRef {

    String intLoadName();

    String longLoadName();

    String floatLoadName();

    String doubleLoadName();

    String objectLoadName();

    String byteLoadName();

    String charLoadName();

    String shortLoadName();

    String intStoreName();

    String longStoreName();

    String floatStoreName();

    String doubleStoreName();

    String objectStoreName();

    String byteStoreName();

    String charStoreName();

    String shortStoreName();
}
