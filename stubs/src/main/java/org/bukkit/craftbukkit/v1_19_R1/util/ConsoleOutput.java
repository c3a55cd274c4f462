// Part of the stand-in CraftBukkit server: everything the server prints goes to System.out; this copy of System.out
// also keeps the lines, so in-process tests can read what was printed since a mark.
package org.bukkit.craftbukkit.v1_19_R1.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ConsoleOutput extends OutputStream {
    private final PrintStream target;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private final List<String> lines = new ArrayList<>();
    private int mark;

    public ConsoleOutput(PrintStream target) {
        this.target = target;
    }

    public PrintStream getTarget() {
        return target;
    }

    @Override
    public synchronized void write(int b) {
        target.write(b);
        record(b);
    }

    private void record(int b) {
        if (b == '\n') {
            String text = line.toString(StandardCharsets.UTF_8);
            lines.add(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
            line.reset();
        } else {
            line.write(b);
        }
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        target.write(b, off, len);
        for (int i = off; i < off + len; i++)
            record(b[i]);
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }

    /** From now on, lines() gives only what is printed after this call. */
    public synchronized void mark() {
        mark = lines.size();
    }

    /** The complete lines printed since the last mark. */
    public synchronized List<String> lines() {
        return new ArrayList<>(lines.subList(Math.min(mark, lines.size()), lines.size()));
    }
}
