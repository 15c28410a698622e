/*
 * Parses sscl scripts with TokenParser and checks the node tree. The root is a ScriptRoot whose
 * first child is a CommandList with one node per command, and each node's arguments are read back
 * by reflection. Other tests cover which inputs raise IllegalArgumentException and which raise
 * TokenException. They also check that identifiers may use non-ASCII letters and that
 * parseSetValue alone pushes a SetValueCommand on the parser's nodeScope stack.
 */
package com.elrorio.sscl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class TokenParserTest {

    /**
     * UTF-8 so that the non-ASCII identifiers below reach the parser intact.
     */
    private static Block parse(String script) throws Exception {
        return new TokenParser(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8))).parse();
    }

    /**
     * Gives null for node classes without the accessor, so the table's null columns also fit
     * commands that take fewer arguments.
     */
    private static Object argument(Block node, String accessor) throws Exception {
        try {
            return node.getClass().getMethod(accessor).invoke(node);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    // The commands of one script, in order: node class, first and second argument.
    @Test
    public void eachCommandGivesItsNodeAndArguments() throws Exception {
        // Each row is script text, expected node class, first and second argument. String
        // arguments keep their quotes, numbers come back as Integer and true/false as Boolean. The
        // Java text "\\n" is a backslash and n in the script, kept as written.
        Object[][] table = {
            {"connect", ConnectCommand.class, null, null},
            {"send \"ls -l\"", SendCommand.class, "\"ls -l\"", null},
            {"sendraw \"r\\n\"", SendRawCommand.class, "\"r\\n\"", null},
            {"sendnowait \"n\"", SendNoWaitCommand.class, "\"n\"", null},
            {"sendwait \"a\" \"$ \"", SendWaitCommand.class, "\"a\"", "\"$ \""},
            {"wait 15", WaitCommand.class, 15, null},
            {"prompt name \"Name: \"", ReadPromptCommand.class, "name", "\"Name: \""},
            {"promptmask pw \"Password: \"", ReadPasswordCommand.class, "pw", "\"Password: \""},
            {"set host \"h\"", SetStringCommand.class, "host", "\"h\""},
            {"set port 2323", SetIntCommand.class, "port", 2323},
            {"set debug true", SetBooleanCommand.class, "debug", true},
            {"set strict false", SetBooleanCommand.class, "strict", false},
            {"exec \"dir\"", ExecCommand.class, "\"dir\"", null},
            {"msg \"hi\"", PrintCommand.class, "\"hi\"", null},
            {"disconnect", DisconnectCommand.class, null, null},
        };
        // A leading line comment and a block comment after each command check that comments are
        // skipped between tokens.
        StringBuilder script = new StringBuilder("// all commands\n");
        for (Object[] row : table) {
            script.append(row[0]).append(" /* next */\n");
        }
        Block root = parse(script.toString());
        assertSame(ScriptRoot.class, root.getClass());
        Block body = (Block) root.getChild(0);
        assertSame(CommandList.class, body.getClass());
        // Exactly one child per command: the comments add no nodes.
        assertEquals(table.length, body.getChildCount());
        for (int i = 0; i < table.length; i++) {
            Block node = (Block) body.getChild(i);
            assertSame(table[i][0].toString(), table[i][1], node.getClass());
            // Each command node's parent must be the CommandList itself.
            assertSame(body, node.getParent());
            assertEquals(table[i][0].toString(), table[i][2], argument(node, "getFirstArgument"));
            assertEquals(table[i][0].toString(), table[i][3], argument(node, "getSecondArgument"));
        }
    }

    // Bad syntax and bad characters both stop the parse. (Every syntax error ends as the
    // IllegalArgumentException that ParseException's empty line separator key raises.)
    @Test
    public void syntaxAndLexicalErrorsStopTheParse() throws Exception {
        // An empty script, msg with no argument, wait with a string, "set x ${y}" in a full parse,
        // and "Connect" in a different case.
        String[] syntax = {"", "msg", "wait \"1\"", "set x ${y}", "Connect"};
        for (String script : syntax) {
            try {
                parse(script);
                fail(script);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Zero and negative wait values, a line break inside a string, an unterminated string and
        // an unclosed block comment fail in the tokenizer.
        String[] lexical = {"wait 0", "wait -1", "msg \"a\nb\"", "msg \"open", "/* open"};
        for (String script : lexical) {
            try {
                parse(script);
                fail(script);
            } catch (TokenException expected) {
            }
        }
    }

    @Test
    public void nonAsciiLettersFormIdentifiers() throws Exception {
        // Two commands on one line: no line break is needed between commands.
        Block body = (Block) parse("set café \"é\" prompt 変数 \"?\"\n").getChild(0);
        assertEquals("café", ((SetStringCommand) body.getChild(0)).getFirstArgument());
        // The string keeps its quotes, as in the table test.
        assertEquals("\"é\"", ((SetStringCommand) body.getChild(0)).getSecondArgument());
        assertEquals("変数", ((ReadPromptCommand) body.getChild(1)).getFirstArgument());
    }

    @Test
    public void setValueTakesTheVariableName() throws Exception {
        TokenParser parser = new TokenParser(new ByteArrayInputStream("set x ${y}".getBytes(StandardCharsets.UTF_8)));
        parser.parseSetValue();
        // The second argument is the bare variable name, without ${ and }.
        assertEquals("y", ((SetValueCommand) parser.nodeScope.peek()).getSecondArgument());
    }
}
