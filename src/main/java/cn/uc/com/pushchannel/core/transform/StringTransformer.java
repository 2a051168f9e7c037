/*
 * Converts strings to and from their wire form, one method per direction.
 */
package cn.uc.com.pushchannel.core.transform;

public interface StringTransformer {

    String toWire(String data);

    String fromWire(String data);
}
