/*
 * Runs a parsed script against one remote shell, either Telnet or SSH, by acting as the visitor
 * for each command node. Setting commands fill configuration fields and a variable table. The
 * connect command builds a new session from those fields, so settings must come before connect to
 * take effect. Send commands resolve their arguments (unwrap, expand variables, unescape) and then
 * dispatch on the session's runtime type. The class also listens for session events and echoes
 * received data to the debug stream.
 */
package com.elrorio.sscl;

import com.elrorio.inet.ssh.SshConnectedEvent;
import com.elrorio.inet.ssh.SshDataReceivedEvent;
import com.elrorio.inet.ssh.SshDisconnectedEvent;
import com.elrorio.inet.ssh.SshListener;
import com.elrorio.inet.ssh.SshSession;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.telnet.DoOptionEvent;
import com.elrorio.inet.telnet.DoSubOptionEvent;
import com.elrorio.inet.telnet.DontOptionEvent;
import com.elrorio.inet.telnet.TelnetConnectedEvent;
import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.telnet.TelnetDisconnectedEvent;
import com.elrorio.inet.telnet.TelnetListener;
import com.elrorio.inet.telnet.TelnetSession;
import com.elrorio.inet.telnet.WillOptionEvent;
import com.elrorio.inet.telnet.WontOptionEvent;
import com.elrorio.util.LineReader;
import com.elrorio.util.TimePeriod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * The expected call order is settings, then connect, then sends, then disconnect; until connect
 * runs, session is null and every send silently does nothing.
 */
public class TelnetSshSession implements NodeVisitor, SshListener, TelnetListener {
  /**
   * Holds a TelnetSession, an SshSession or null; each command tests it with instanceof, so a null
   * session makes commands no-ops instead of failures.
   */
  private Object session;
  private String host;
  private String username;
  private String password;
  private String privateKeyPath;
  private String shellPrompt;
  private String loginPrompt;
  private String passwordPrompt;
  /**
   * Read from the static table during instance construction, which is valid because class
   * initialization fills the table before any instance exists.
   */
  private String commandTerminator = strings[12];
  /**
   * The value -1 means no port was set, and the session is then built without one so the library
   * picks its own.
   */
  private int port = -1;
  /**
   * Both timeouts are in seconds and are multiplied by 1000 at the call sites; the default 120
   * becomes 120000 ms.
   */
  private int timeout = 120;
  private PrintStream debugStream = System.out;
  private boolean debug = false;
  private boolean strictMode = false;
  private String logPath;
  private Hashtable variables = new Hashtable();
  private File workingDirectory = new File("");
  private int sendTimeout = 120;
  /**
   * A single shared reader, so buffered but unread console input carries over from one prompt
   * command to the next.
   */
  private BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

  /**
   * Copies only the prompts that were set, so unset ones keep the library's defaults; the
   * terminator, debug flag and stream are always copied.
   */
  public void createTelnetSession() {
    TelnetSession telnetSession;
    if (port != -1)
      telnetSession = new TelnetSession(host, port);
    else
      telnetSession = new TelnetSession(host);
    if (shellPrompt != null)
      telnetSession.setShellPrompt(shellPrompt);
    if (loginPrompt != null)
      telnetSession.setLoginPrompt(loginPrompt);
    if (passwordPrompt != null)
      telnetSession.setPasswordPrompt(passwordPrompt);
    telnetSession.setCommandTerminator(commandTerminator);
    telnetSession.setDebug(debug);
    telnetSession.setDebugStream(debugStream);
    telnetSession.addTelnetListener(this);
    this.session = telnetSession;
  }

  public void createSshSession() {
    // SSH takes its credentials here, at construction, while Telnet receives them later in
    // connect, so both must be set before the connect command.
    SshParameters sshParameters = new SshParameters(host, username, password);
    if (privateKeyPath != null)
      sshParameters.setPrivateKey(new File(privateKeyPath));
    if (port != -1)
      sshParameters.setPort(port);

    SshSession sshSession = new SshSession(sshParameters);
    if (shellPrompt != null)
      sshSession.setShellPrompt(shellPrompt);
    sshSession.setCommandTerminator(commandTerminator);
    sshSession.setDebug(debug);
    sshSession.setDebugStream(debugStream);
    sshSession.addSshListener(this);
    this.session = sshSession;
  }

  /**
   * The strict-mode flag picks the protocol: true builds an SSH session and false builds Telnet.
   */
  public void reconnect() {
    this.session = null;
    if (strictMode)
      createSshSession();
    else
      createTelnetSession();
  }

  @Override
  public Object visitBlock(Block node, Object arg) throws SSCLException {
    return null;
  }

  @Override
  public Object visitScriptRoot(ScriptRoot node, Object arg) throws SSCLException {
    return null;
  }

  @Override
  public Object visitCommandList(CommandList node, Object arg) throws SSCLException {
    return null;
  }

  @Override
  public Object visitSendCommand(SendCommand node, Object arg) throws SSCLException {
    // Every send variant resolves its argument the same way before dispatching to the matching
    // session type.
    String send = resolve(node.getFirstArgument());
    try {
      // The send timeout is in seconds; for example, 30 becomes 30000 ms for the session's wait.
      if (session instanceof TelnetSession)
        ((TelnetSession) session).send(send, sendTimeout * 1000);
      else if (session instanceof SshSession)
        ((SshSession) session).send(send, sendTimeout * 1000);
    } catch (Exception e) {
      throw new SSCLException(strings[8] + send + strings[9] + e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitSendRawCommand(SendRawCommand node, Object arg) throws SSCLException {
    String send = resolve(node.getFirstArgument());
    try {
      // The raw and no-wait variants pass no timeout, unlike send and sendWait.
      if (session instanceof TelnetSession)
        ((TelnetSession) session).sendRaw(send);
      else if (session instanceof SshSession)
        ((SshSession) session).sendRaw(send);
    } catch (Exception e) {
      throw new SSCLException(strings[8] + send + strings[9] + e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitSendNoWaitCommand(SendNoWaitCommand node, Object arg) throws SSCLException {
    String send = resolve(node.getFirstArgument());
    try {
      if (session instanceof TelnetSession)
        ((TelnetSession) session).sendNoWait(send);
      else if (session instanceof SshSession)
        ((SshSession) session).sendNoWait(send);
    } catch (Exception e) {
      throw new SSCLException(strings[8] + send + strings[9] + e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitSendWaitCommand(SendWaitCommand node, Object arg) throws SSCLException {
    String send = resolve(node.getFirstArgument());
    // The second argument is resolved like the first, so the awaited text may also contain
    // variable references and escapes.
    String wait = resolve(node.getSecondArgument());
    try {
      if (session instanceof TelnetSession) {
        ((TelnetSession) session).sendWait(send, wait, sendTimeout * 1000);
      } else if (session instanceof SshSession) {
        ((SshSession) session).sendWait(send, wait, sendTimeout * 1000);
      }
    } catch (Exception e) {
      throw new SSCLException(strings[8] + send + strings[9] + e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitWaitCommand(WaitCommand node, Object arg) throws SSCLException {
    // Multiplies in long arithmetic before sleeping, so 5 seconds becomes 5000 ms without int
    // overflow.
    TimePeriod.of(node.getFirstArgument() * 1000L).sleep();
    return null;
  }

  @Override
  public Object visitReadPromptCommand(ReadPromptCommand node, Object arg) throws SSCLException {
    try {
      String variable = node.getFirstArgument();
      String prompt = resolve(node.getSecondArgument());
      // The prompt goes to System.out rather than the debug stream, so it shows even when logging
      // is redirected to a file.
      System.out.print(prompt);
      // readLine returns null at end of input; Hashtable rejects null values, so storing it throws
      // and is rethrown as SSCLException.
      String result = reader.readLine();
      applySetting(variable, result);
    } catch (Exception e) {
      throw new SSCLException(e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitReadPasswordCommand(ReadPasswordCommand node, Object arg) throws SSCLException {
    try {
      String variable = node.getFirstArgument();
      String prompt = resolve(node.getSecondArgument());
      // String.valueOf turns the value returned by LineReader into the string that is stored.
      applySetting(variable, String.valueOf(LineReader.readLine(System.in, prompt)));
    } catch (Exception e) {
      throw new SSCLException(e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitSetStringCommand(SetStringCommand node, Object arg) throws SSCLException {
    try {
      String key = node.getFirstArgument();
      String value = resolve(node.getSecondArgument());
      applySetting(key, value);
    } catch (Exception e) {
      throw new SSCLException(e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitSetBooleanCommand(SetBooleanCommand node, Object arg) throws SSCLException {
    try {
      String variable = node.getFirstArgument();
      // Boolean and int nodes carry typed values, so they skip resolve and go straight to the
      // option setters.
      boolean value = node.getSecondArgument();
      setBooleanOption(variable, value);
    } catch (Exception e) {
      throw new SSCLException(e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitSetIntCommand(SetIntCommand node, Object arg) throws SSCLException {
    try {
      String variable = node.getFirstArgument();
      int value = node.getSecondArgument();
      setIntOption(variable, value);
    } catch (Exception e) {
      throw new SSCLException(e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitSetValueCommand(SetValueCommand node, Object arg) throws SSCLException {
    String key = node.getFirstArgument();
    String value = resolve(node.getSecondArgument());

    try {
      // Tries boolean first, then integer, then plain string; for example, "8080" goes through
      // setIntOption, while "3000000000" fails parsing and is stored as a string.
      if (isBooleanValue(value))
        setBooleanOption(key, Boolean.valueOf(value).booleanValue());
      else if (isInteger(value))
        setIntOption(key, Integer.parseInt(value));
      else
        applySetting(key, value);
    } catch (Exception e) {
      throw new SSCLException(e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitExecCommand(ExecCommand node, Object arg) throws SSCLException {
    // Lowercases a system property; when it begins with one table prefix and the command lacks
    // another, a third table entry is put in front of the command.
    String systemProperty = System.getProperty(strings[22]).toLowerCase();
    String command = resolve(node.getFirstArgument());
    if (systemProperty.startsWith(strings[21]))
      if (!command.startsWith(strings[25]))
        command = strings[24] + command;

    Runtime runtime = Runtime.getRuntime();

    try {
      Process p = runtime.exec(command);

      BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
      BufferedReader stderrReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));

      // Reads stdout to its end and then stderr; either stream's lines only appear when debug is
      // on, because they go through debugLog.
      String line = stdoutReader.readLine();

      while (line != null) {
        debugLog(line);
        line = stdoutReader.readLine();
      }

      line = stderrReader.readLine();

      while (line != null) {
        debugLog(line);
        line = stderrReader.readLine();
      }

      // Waits for the process only after both streams reach end of file; the exit status is not
      // checked.
      p.waitFor();

    } catch (Exception e) {
      // The message quotes the raw, unresolved argument rather than the expanded command.
      throw new SSCLException(strings[26] + node.getFirstArgument() + strings[23] + e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitPrintCommand(PrintCommand node, Object arg) throws SSCLException {
    try {
      debugLog(resolve(node.getFirstArgument()));
    } catch (Exception e) {
      throw new SSCLException(e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitConnectCommand(ConnectCommand node, Object arg) throws SSCLException {
    // Closes any existing session first; passing null is accepted because the disconnect visitor
    // never reads its node.
    visitDisconnectCommand(null, arg);
    // Builds a new session from the current fields, so settings changed since the last connect
    // take effect now.
    reconnect();
    try {
      // The connect timeout is in seconds; the default 120 gives 120000 ms.
      if (session instanceof TelnetSession) {
        ((TelnetSession) session).connect(username, password, timeout * 1000);
      } else if (session instanceof SshSession) {
        ((SshSession) session).connect(timeout * 1000);
      }
    } catch (Exception e) {
      throw new SSCLException(strings[16] + e.getMessage(), e);
    }
    return null;
  }

  @Override
  public Object visitDisconnectCommand(DisconnectCommand node, Object arg) throws SSCLException {
    try {
      if (session instanceof TelnetSession) {
        ((TelnetSession) session).disconnect();
      } else if (session instanceof SshSession) {
        ((SshSession) session).disconnect();
      }
    } catch (Exception e) {
      throw new SSCLException(strings[15] + e.getMessage(), e);
    }
    return null;
  }

  /**
   * 문자열 앞뒤를 감싼 문자를 제거하고 변수를 적용합니다.
   */
  private String resolve(String arg) {
    // Unwraps first and then expands, so markers inside the wrapped text are still seen by the
    // expansion.
    return expandVariables(unwrap(arg));
  }

  /**
   * 문자열 앞뒤를 감싼 문자를 제거합니다.
   *
   * @param str 문자열
   * @return 앞뒤 문자를 제거한 문자열
   */
  public static String unwrap(String str) {
    // A null input is returned as null, which expandVariables also passes through.
    if (str == null)
      return null;
    int length;
    if (str.startsWith("") && str.endsWith("")) {
      length = str.length();
      if (length > 2)
        return str.substring(1, str.length() - 1);
      else
        return "";
    } else
      return str;
  }

  /**
   * 설정된 변수를 실제 값으로 대입합니다.
   * @param line 변수가 포함된 문자열
   * @return 변수를 실제 값으로 대입한 결과 문자열
   */
  public String expandVariables(String line) {
    if (line != null) {
      StringBuffer buffer = new StringBuffer();
      // Searches for the start marker and then for the end marker from that position onward; the
      // name is read from two characters past start up to end.
      int start = line.indexOf(strings[29]);
      int end = line.indexOf("", line.indexOf(strings[29]));
      if (start != -1 && end != -1) {
        buffer.append(line.substring(0, start));
        // An unset name makes getVariable return null, which StringBuffer appends as the text
        // "null".
        buffer.append(getVariable(line.substring(start + 2, end)));
        buffer.append(line.substring(end + 1));
        // Recurses on the rebuilt line, replacing one reference per pass until none remain; a
        // value that itself holds a marker is expanded in turn.
        return expandVariables(buffer.toString());
      } else {
        buffer.append(line);
      }
      // Escapes are processed once, on the fully expanded text, so escape sequences that came from
      // variable values are converted as well.
      return unescape(buffer.toString());
    } else
      return null;
  }

  /**
   * 변수를 설정합니다.
   * @param key 변수명
   * @param value 값
   */
  public void setVariable(String key, String value) {
    // Hashtable rejects null keys and values, so a null here throws NullPointerException.
    variables.put(key, value);
  }

  /**
   * 설정된 변수의 값을 반환합니다.
   * @param variable 변수명
   * @return 설정된 값
   */
  public String getVariable(String variable) {
    return (String) variables.get(variable);
  }

  /**
   * \\, \", \r, \n, \t의 이스케이프 문자를 처리합니다.
   * @param str 문자열
   * @return 이스케이프 처리된 문자열
   */
  public static String unescape(String str) {
    // A null input throws at once; expandVariables only calls this with non-null text.
    StringBuffer buffer = new StringBuffer(str.length());
    try {
      for (int i = 0; i < str.length(); i++) {
        // Each branch consumes two characters, the backslash and the letter, through the extra
        // i++; for example, the four characters a, backslash, n, b become a, newline, b.
        if (str.charAt(i) == '\\' && str.charAt(i + 1) == '"') {
          buffer.append("");
          i++;
        } else if (str.charAt(i) == '\\' && str.charAt(i + 1) == 'r') {
          buffer.append("\r");
          i++;
        } else if (str.charAt(i) == '\\' && str.charAt(i + 1) == 'n') {
          buffer.append("\n");
          i++;
        } else if (str.charAt(i) == '\\' && str.charAt(i + 1) == 't') {
          buffer.append("\t");
          i++;
        } else if (str.charAt(i) == '\\' && str.charAt(i + 1) == '\\') {
          buffer.append("");
          i++;
        } else {
          buffer.append(str.charAt(i));
        }
      }
    } catch (Exception e) {
      // a trailing backslash ends the scan
    }
    return buffer.toString();
  }

  /**
   * 설정값을 적용합니다.
   * @param key 설정명
   * @param value 설정값
   */
  private void applySetting(String key, String value) throws SSCLException {
    // Known keys update the matching field first; if that setter throws (log path or key file),
    // the variable below is never stored.
    if (key.equals(strings[37]))
      setHost(value);
    else if (key.equals(strings[30]))
      setUsername(value);
    else if (key.equals(strings[33]))
      setPassword(value);
    else if (key.equals(strings[35]))
      setLogPath(value);
    else if (key.equals(strings[31]))
      setPrivateKeyPath(value);
    else if (key.equals(strings[34]))
      setShellPrompt(value);
    else if (key.equals(strings[36]))
      setLoginPrompt(value);
    else if (key.equals(strings[32]))
      setPasswordPrompt(value);
    else if (key.equals(strings[38]))
      setCommandTerminator(value);
    // Every key, known or not, is also stored as a variable, so scripts can read back settings
    // (the password included) through expansion.
    setVariable(key, value);
  }

  private void setBooleanOption(String key, boolean value) throws SSCLException {
    // Only two keys change behavior; any other name simply becomes a variable holding "true" or
    // "false".
    if (key.equals(strings[10]))
      setStrictMode(value);
    else if (key.equals(strings[11]))
      setDebug(value);
    setVariable(key, new Boolean(value).toString());
  }

  public void setIntOption(String key, int value) {
    // Port, connect timeout and send timeout are the only int options; each value is also stored
    // as decimal text.
    if (key.equals(strings[18]))
      setPort(value);
    else if (key.equals(strings[20]))
      setTimeout(value);
    else if (key.equals(strings[19]))
      setSendTimeout(value);
    setVariable(key, Integer.toString(value));
  }

  /**
   * Output is written only while debug is on, whereas printLine always writes.
   */
  public void debugLog(String line) {
    if (!debug)
      return;
    debugStream.println(line);
  }

  public void printLine(String line) {
    debugStream.println(line);
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setLogPath(String path) throws SSCLException {
    this.logPath = path;
    // Parent directories are created so that a path into a directory that does not exist yet still
    // works.
    File logDir = new File(logPath).getAbsoluteFile().getParentFile();
    FileOutputStream stream = null;
    try {
      logDir.mkdirs();
      // FileOutputStream truncates an existing file, so each setting starts a fresh log.
      stream = new FileOutputStream(new File(logPath));
    } catch (IOException ex) {
      throw new SSCLException(strings[17] + logDir.getAbsolutePath());
    }
    // Redirecting through the setter also moves an active session's output to the file.
    setDebugStream(new PrintStream(stream));
  }

  public void setDebugStream(PrintStream out) {
    debugStream = out;
    // With no session yet, only the field changes; a session built later copies it in its create
    // method.
    if (session == null)
      return;
    if (session instanceof TelnetSession)
      ((TelnetSession) session).setDebugStream(debugStream);
    else if (session instanceof SshSession)
      ((SshSession) session).setDebugStream(debugStream);
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPrivateKeyPath(String path) throws SSCLException {
    // Existence is checked when the path is set; the path is stored as given, while the error
    // message shows the absolute form.
    File file = new File(path);
    if (!file.exists())
      throw new SSCLException(strings[13] + file.getAbsolutePath() + strings[14]);
    else
      privateKeyPath = path;
  }

  public void setStrictMode(boolean strictMode) throws SSCLException {
    // Only enabling is checked: a system property starting with any of five table prefixes refuses
    // SSH mode, and disabling always succeeds.
    if (strictMode) {
      String property = System.getProperty(strings[1]);
      if (property.startsWith(strings[2]) || property.startsWith(strings[7])
          || property.startsWith(strings[6]) || property.startsWith(strings[5])
          || property.startsWith(strings[3])) {
        throw new SSCLException(strings[4] + property + strings[0]);
      }
    }
    this.strictMode = strictMode;
  }

  public void setDebug(boolean debug) {
    // The field is updated before propagation, so a session exception, which is printed and
    // swallowed, still leaves the flag changed.
    this.debug = debug;
    if (session == null)
      return;
    try {
      if (session instanceof TelnetSession)
        ((TelnetSession) session).setDebug(debug);
      else if (session instanceof SshSession)
        ((SshSession) session).setDebug(debug);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setPort(int port) {
    this.port = port;
  }

  private boolean isInteger(String value) {
    // Fails for null, empty, non-numeric or out-of-range text, which makes set-value fall back to
    // another type.
    try {
      Integer.parseInt(value);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  private boolean isBooleanValue(String value) {
    if (value == null)
      return false;
    // Matches only the two exact table entries, so the comparison is case-sensitive, unlike
    // Boolean.valueOf.
    if (value.equals(strings[27]))
      return true;
    else if (value.equals(strings[28]))
      return true;
    else
      return false;
  }

  public boolean isDebug() {
    return debug;
  }

  public PrintStream getDebugStream() {
    return debugStream;
  }

  public String getHost() {
    return host;
  }

  public File getWorkingDirectory() {
    return workingDirectory;

  }

  public String getLogPath() {
    return logPath;
  }

  public String getLoginPrompt() {
    return loginPrompt;
  }

  public String getUsername() {
    return username;
  }

  public String getPasswordPrompt() {
    return passwordPrompt;
  }

  public String getPassword() {
    return password;
  }

  public int getPort() {
    return port;
  }

  public String getPrivateKeyPath() {
    return privateKeyPath;
  }

  public boolean isStrictMode() {
    return strictMode;
  }

  public String getShellPrompt() {
    return shellPrompt;
  }

  public int getTimeout() {
    return timeout;
  }

  /**
   * Returns the live table, so changes made by callers are seen by expansion.
   */
  public Hashtable getVariables() {
    return variables;
  }

  public void setWorkingDirectory(File workingDirectory) {
    this.workingDirectory = workingDirectory;
  }

  public void setLoginPrompt(String loginPrompt) {
    this.loginPrompt = loginPrompt;
  }

  public void setPasswordPrompt(String passwordPrompt) {
    this.passwordPrompt = passwordPrompt;
  }

  public void setShellPrompt(String shellPrompt) {
    this.shellPrompt = shellPrompt;
  }

  public void setCommandTerminator(String commandTerminator) {
    this.commandTerminator = commandTerminator;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void setSendTimeout(int timeout) {
    this.sendTimeout = timeout;
  }

  public int getSendTimeout() {
    return sendTimeout;
  }

  /**
   * Closes the debug stream if it isn't System.out
   */
  public void closeDebugStream() {
    if (debugStream == System.out)
      return;
    else
      debugStream.close();
  }

  /* The ssh session listener methods */

  @Override
  public void connected(SshConnectedEvent sshConnectedEvent) {
  }

  @Override
  public void dataReceived(SshDataReceivedEvent sshDataReceivedEvent) {
    // Received data is echoed only while debug is off; with debug on, the session is given the
    // debug flag and stream instead.
    if (!debug)
      debugStream.print(sshDataReceivedEvent.getData());
  }

  @Override
  public void disconnected(SshDisconnectedEvent sshDisconnectedEvent) {
  }

  /* The telnet session listener methods */

  @Override
  public void connected(TelnetConnectedEvent telnetConnectedEvent) {
  }

  @Override
  public void disconnected(TelnetDisconnectedEvent telnetDisconnectedEvent) {
  }

  @Override
  public void doOption(DoOptionEvent doOptionEvent) {
  }

  @Override
  public void dontOption(DontOptionEvent dontOptionEvent) {
  }

  @Override
  public void willOption(WillOptionEvent willOptionEvent) {
  }

  @Override
  public void wontOption(WontOptionEvent wontOptionEvent) {
  }

  @Override
  public void doSubOption(DoSubOptionEvent doSubOptionEvent) {
  }

  @Override
  public void dataReceived(TelnetDataReceivedEvent telnetDataReceivedEvent) {
    // Same rule as the SSH listener: echo to the debug stream only while debug is off.
    if (!debug)
      debugStream.print(telnetDataReceivedEvent.getData());
  }

  /**
   * Every protocol name, setting key, prefix and message fragment used above is read from this
   * table by index; 39 entries, numbered 0 to 38.
   */
  private static final String[] strings;

  // the string table is stored XOR-encoded with a five-value repeating key
  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", ""
    };
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        // The key depends only on a character's position, repeating every five, so positions 2 and
        // 7 get the same key.
        switch (i % 5) {
          case 0:
            key = 39;
            break;
          case 1:
            key = 89;
            break;
          case 2:
            key = 31;
            break;
          case 3:
            key = 65;
            break;
          default:
            key = 40;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      // This runs during class initialization, so the table is complete before any instance field
      // or method reads it.
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
  }
}
