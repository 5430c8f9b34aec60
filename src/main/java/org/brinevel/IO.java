package org.brinevel;

import java.util.List;

/**
 * Exposed to scripts as IO. Text goes to the open computer's console, the command history of its
 * ComputerData.
 */
public class IO {
    public static void print(String text) {
        write(Shell.requireComputerData(), String.valueOf(text));
    }

    public static void println(String text) {
        print(text + "\n");
    }

    /**
     * Splits on newlines. The first piece continues the last line when that line is not complete,
     * and the text's last character decides whether the new last line is.
     */
    static void write(ComputerData data, String text) {
        if (text.isEmpty()) {
            return;
        }
        synchronized (data) {
            List<String> lines = data.getCommandHistorySnapshot();
            String[] pieces = text.split("\n", -1);
            for (int i = 0; i < pieces.length; i++) {
                if (i == pieces.length - 1 && pieces[i].isEmpty()) {
                    break;
                }
                if (i == 0 && !data.isLastLineComplete() && !lines.isEmpty()) {
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + pieces[i]);
                } else {
                    lines.add(pieces[i]);
                }
            }
            data.setCommandHistory(lines);
            data.setLastLineComplete(text.endsWith("\n"));
        }
    }
}
