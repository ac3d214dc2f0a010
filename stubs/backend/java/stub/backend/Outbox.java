// Stand-in for the app server's e-mail and SMS sender, which cannot be had here: messages with
// verification codes and new passwords are kept in memory, where a run or a test reads them.
package stub.backend;

import java.util.ArrayList;
import java.util.List;

public final class Outbox {

    /** One message that a real server would have sent: to an e-mail address or to "+ISD" + number. */
    public static final class Message {
        public final String to;
        public final String code;
        public final String text;

        Message(String to, String code, String text) {
            this.to = to;
            this.code = code;
            this.text = text;
        }

        @Override
        public String toString() {
            return "to=" + to + " code=" + code + " text=" + text;
        }
    }

    private final List<Message> messages = new ArrayList<>();

    public synchronized void send(String to, String code, String text) {
        Message message = new Message(to, code, text);
        messages.add(message);
        System.out.println("OUTBOX " + message);
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    /** The latest message, or null. */
    public synchronized Message last() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The code of the latest message to this address (compared without case), or null. */
    public synchronized String lastCode(String to) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).to.equalsIgnoreCase(to)) return messages.get(i).code;
        }
        return null;
    }

    public synchronized void clear() {
        messages.clear();
    }
}
