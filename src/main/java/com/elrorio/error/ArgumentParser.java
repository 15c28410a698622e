package com.elrorio.error;

import java.util.Hashtable;

/**
 * Reads command line options of the form <code>-name value</code>. An option with no value after
 * it gets the value <code>"true"</code>.
 */
public class ArgumentParser {

    private final String[] args;

    public ArgumentParser(String[] args) {
        this.args = args;
    }

    /**
     * @return the options, keyed by the option as typed (with its leading '-')
     * @throws ApplicationException for a value that follows no option
     */
    public Hashtable parse() throws ApplicationException {
        Hashtable options = new Hashtable();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("-")) {
                throw new ApplicationException(args[i]);
            }
            if (i + 1 < args.length && !args[i + 1].startsWith("-")) {
                options.put(args[i], args[++i]);
            } else {
                options.put(args[i], "true");
            }
        }
        return options;
    }
}
