/*
 * Stand-in for the handset's SMS service. MicroEmulator opens "sms://" addresses through a class
 * of this name, and the one in microemu-jsr-120 sends nothing; this one, ahead of the jar on the
 * class path, opens a connection for the address, makes text messages, and on send prints
 * "SMS <address>: <payload>" on standard output. An address with no number is refused, as a
 * network would.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) throw new IllegalArgumentException("only text messages: " + type);
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public void send(Message message) throws IOException {
        String to = message.getAddress();
        int scheme = to == null ? -1 : to.indexOf("://");
        if (scheme < 0 || scheme + 3 == to.length()) {
            throw new IOException("no number in address: " + to);
        }
        System.out.println("SMS " + to + ": " + ((TextMessage) message).getPayloadText());
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("receiving is not supported");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("receiving is not supported");
    }

    public void close() {
    }

    /** A text message: its address and payload. */
    static class Text implements TextMessage {
        private String address;
        private String payload;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String payload) {
            this.payload = payload;
        }
    }
}
