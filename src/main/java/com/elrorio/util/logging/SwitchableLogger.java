/*
 * Logger that manages a single StreamLogHandler itself: its public addHandler and removeHandler do
 * nothing, setLevel applies the level to both logger and handler, and redirect swaps in a new
 * handler on another stream. Each instance gets a random UUID name. The static debugMode flag it
 * declares is also read by the formatter and handler.
 */
package com.elrorio.util.logging;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Checks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SwitchableLogger extends Logger {

    private StreamLogHandler handler;
    public static boolean debugMode;

    public static SwitchableLogger forConsole(Level level) {
        return new SwitchableLogger(new StreamLogHandler(System.out, new SimpleFormatter()), level);
    }

    public static SwitchableLogger forFile(File target, Level level) throws Exception {
        // Opens in append mode, so existing file content is kept.
        return new SwitchableLogger(new StreamLogHandler(new FileOutputStream(target, true), new SimpleFormatter()), level);
    }

    public SwitchableLogger(StreamLogHandler handler, Level level) {
        super(UUID.randomUUID().toString(), null);
        // The handler field is set before setLevel, because the overridden setLevel calls
        // handler.setLevel.
        detachHandlers();
        super.addHandler(handler);
        this.handler = handler;
        setLevel(level);
    }

    /**
     * Empty overrides stop outside callers from changing handlers; this class uses super to do it
     * internally.
     */
    @Override public void addHandler(Handler handler) throws SecurityException {}

    @Override public void removeHandler(Handler handler) throws SecurityException {}

    @Override public void setLevel(Level newLevel) throws SecurityException {
        super.setLevel(newLevel);
        handler.setLevel(newLevel);
    }

    public void redirect(OutputStream target) {
        boolean debug = debugMode;
        // Runs before the old handler is closed, so a rejected target leaves the current handler
        // in place.
        Checks.notNull(target);
        handler.close();
        super.removeHandler(handler);
        handler = new StreamLogHandler(target, new SimpleFormatter());
        Level level = getLevel();
        // A null logger level gives the handler OFF unless debug was on; otherwise the logger's
        // level is copied.
        handler.setLevel(debug || level != null ? level : Level.OFF);
        super.addHandler(handler);
        // Message.state increments only if debugMode was on when redirect began.
        if (debug)
            Message.state++;
    }

    public OutputStream getStream() {
        return handler.getStream();
    }

    private void detachHandlers() {
        boolean debug = debugMode;
        // With debugMode on, it returns after removing the first handler and skips
        // setUseParentHandlers(false); with no handlers the loop does nothing.
        for (Handler handler : getHandlers()) {
            super.removeHandler(handler);
            if (debug)
                return;
        }
        setUseParentHandlers(false);
    }

}
