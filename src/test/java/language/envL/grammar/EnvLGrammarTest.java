/*
 * Checks the EnvL ANTLR grammar by parsing strings with a named rule and comparing the LISP-style
 * tree from toStringTree with expected text. setCurrentRule stores the rule name that later
 * assertParse calls use, so each test sets it first. parse wires up a lexer and a parser whose
 * recovery hooks and error listener throw RuntimeException. Any lexical or syntax error therefore
 * aborts the test instead of being repaired. The last parser built is kept in mParser so the tree
 * can be printed with rule names.
 */
package language.envL.grammar;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.antlr.v4.runtime.ANTLRFileStream;
import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.LexerNoViableAltException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public class EnvLGrammarTest {

  /**
   * Rule name used by assertParse; it must be set before any assertParse call.
   */
  private String currentRule;
  /**
   * Parser from the most recent parse, needed by toStringTree to print rule names; each parse
   * overwrites it.
   */
  private Parser mParser;

  @Test
  public void testInputEvent() throws Exception {
    setCurrentRule("inputEvent");
    assertParse("/toto>","(inputEvent /toto>)");
    // A backslash lets ">" appear inside the event text without ending it; the Java literal "\\>"
    // is the two characters \ and >.
    assertParse("/ msg(\\>) >", "(inputEvent / msg(\\>) >)");
    assertParse("/ msg(|) >", "(inputEvent / msg(|) >)");

  }

  @Test
  public void testOutputEvent() throws Exception {
    setCurrentRule("outputEvent");
    assertParse("<out/","(outputEvent <out/)");
    // An unescaped "<" inside output text parses, and an escaped "/" is kept, as the next case
    // shows.
    assertParse("< msg(<) /","(outputEvent < msg(<) /)");
    assertParse("< msg(\\/) /","(outputEvent < msg(\\/) /)");
  }

  @Test
  public void testOutputEventFcrSyn() throws Exception {
    setCurrentRule("outputEvent");
    // Braces, underscores and digits inside output text stay part of the event text rather than
    // being read as an interval.
    assertParse("<receive true from {sys_pFCR}1/","(outputEvent <receive true from {sys_pFCR}1/)");
  }

  @Test
  public void testReference() throws Exception {
    setCurrentRule("reference");
    assertParse("toot","(reference toot)");
  }

  @Test
  public void testActivity1() throws Exception {
    setCurrentRule("activity");
    assertParse("toto", "(activity (reference toto))");
    assertParse("/ >","(activity (event (inputEvent / >)))");
    assertParse("< /","(activity (event (outputEvent < /)))");
    assertParse("toto*", "(activity (activity (reference toto)) *)");
    assertParse("toto+", "(activity (activity (reference toto)) +)");
    assertParse("toto?", "(activity (activity (reference toto)) ?)");
    // The interval bounds appear in the tree as separate tokens "2", ":" and "3".
    assertParse("toto {2:3}", "(activity (activity (reference toto)) { 2 : 3 })");
    assertParse("toto ; moto", "(activity (activity (reference toto)) ; (activity (reference moto)))");
    assertParse("toto [] moto", "(activity (activity (reference toto)) [] (activity (reference moto)))");
    assertParse("toto || moto", "(activity (activity (reference toto)) || (activity (reference moto)))");
    // Unlike the compiled model, the parse tree keeps the parenthesis tokens around the inner
    // activity.
    assertParse("(toto)", "(activity ( (activity (reference toto)) ))");
  }

  @Test
  public void testPrecedence() throws Exception {
    setCurrentRule("activity");
    // Postfix operators bind tightest, then ";", then "[]", and "||" loosest.
    assertParse("a || b [] c ; d*", "(activity (activity (reference a)) || (activity (activity (reference b)) [] (activity (activity (reference c)) ; (activity (activity (reference d)) *))))");
  }

  @Test
  public void testDeclaration() throws Exception {
    setCurrentRule("declaration");
    // ";" is sequencing here, so declarations end with "." rather than a semicolon.
    assertParse("toto = toto;(coco||cici*).","(declaration toto = (activity (activity (reference toto)) ; (activity ( (activity (activity (reference coco)) || (activity (activity (reference cici)) *)) ))) .)");
  }

  @Test
  public void testD1() throws Exception {
    setCurrentRule("declaration");
    // Only checks that the text parses, without comparing the tree.
    assertParse("top = /initz>; (/handle>* || /asboF>).");
  }

  public void denyParse(String input) {
    // Arms the thrown rule before parsing, so the test passes only if the parse throws a
    // RuntimeException.
    thrown.expect(RuntimeException.class);
    assertParse(input);
  }

  @Rule
  public ExpectedException thrown = ExpectedException.none();

  @SuppressWarnings("unused")
  public ParseTree assertParse(String input, String expectation) {
    ParseTree result = parse(input, currentRule);
    // parse returns null when the listener recorded an error; the listener also throws, so this
    // mainly guards against a missing tree.
    Assert.assertTrue(result != null);
    Object actual = result.toStringTree(mParser);
    Assert.assertEquals("testing " + input + " gives " + expectation, expectation, actual);

    return result;
  }

  public ParseTree assertFile(String filename) {
    ParseTree result = parseFile(filename);
    Assert.assertTrue("testing " + filename, result != null);

    return result;
  }

  public ParseTree parseFile(String filename) {
    ANTLRFileStream fs;
    try {
      // A missing or unreadable file is printed and gives null, which assertFile turns into a
      // failed assertion.
      fs = new ANTLRFileStream(filename);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    // Files are parsed from the "program" rule.
    return parse(fs, "program");
  }

  public static class ErrorThrowingLexer extends EnvLLexer {
    public ErrorThrowingLexer(CharStream input) {
      super(input);
    }

    @Override
    public void recover(LexerNoViableAltException e) {
      // Throwing here replaces the default lexer recovery, which would drop the bad character and
      // continue.
      throw new RuntimeException(e);
    }
  }
  public static class NoErrorsForTest extends BaseErrorListener {
    private Boolean hasErrors = false;

    @SuppressWarnings("rawtypes")
    @Override
    public void syntaxError(Recognizer rec, Object offendingSymbol, int line, int column, String msg, RecognitionException e) {
      hasErrors = true;
      // Aborts on the first reported syntax error, carrying the exception's message.
      throw new RuntimeException(e.getLocalizedMessage());
    }

    public Boolean hasErrors() {
      return this.hasErrors;
    }
  }

  public static class ThrowErrorStrategy extends DefaultErrorStrategy {
    @Override
    public void recover(Parser recognizer, RecognitionException e) {
      // Overriding recover and recoverInline stops the default single-token insertion or deletion,
      // so malformed input is reported rather than silently repaired.
      throw new RuntimeException(e);
    }

    @Override
    public Token recoverInline(Parser recognizer) throws RecognitionException {
      throw new RuntimeException(new InputMismatchException(recognizer));
    }
    
    @Override
	public void sync(Parser recognizer) throws RecognitionException {
	}
  }

  @SuppressWarnings("unused")
	class FiacreFileFilter implements FilenameFilter {
    
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".fcr");
    }
  }  

  public void setCurrentRule(String currentRule) {
    this.currentRule = currentRule;
  }

  public ParseTree parse(String input, String rule) {
    // Wraps the string in a char stream and delegates to the CharStream overload.
    ANTLRInputStream is = new ANTLRInputStream(input);
    return parse(is, rule);
  }

  public ParseTree parse(CharStream cs, String rule) {
    // Each call builds a fresh lexer, token stream and parser, so no parse state carries over
    // except mParser.
    EnvLLexer lexer = new ErrorThrowingLexer(cs);
    CommonTokenStream tokens = new CommonTokenStream(lexer);
    Parser parser= new EnvLParser(tokens);
    NoErrorsForTest errorL = new NoErrorsForTest();
    mParser= parser;
    // The listener is added beside ANTLR's default console listener, which is not removed.
    parser.addErrorListener(errorL);
    parser.setErrorHandler(new ThrowErrorStrategy());
    try {
      // the grammar rule is invoked by name on the generated parser
      Method mtd = parser.getClass().getMethod(rule);
      // An unknown rule name fails getMethod with NoSuchMethodException, which is reported through
      // the same catch.
      ParseTree pt = (ParseTree)mtd.invoke(parser);
      if (!errorL.hasErrors()) return pt;
      return null;
    }
    catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      // A rule failure arrives wrapped in an InvocationTargetException, so the message includes
      // the cause raised by the handlers above; the other exceptions carry no cause.
      throw new RuntimeException("Compilation error ("+(e.getCause() != null ? e.getCause().getLocalizedMessage() : "")+" "+ e.getMessage()+")");
    }
  }

  public ParseTree assertParse(String input) {
    ParseTree result = parse(input, currentRule);
    // Like the two-argument overload, but it only checks that a tree was produced, for inputs
    // whose shape is not asserted.
    Assert.assertTrue(result != null);

    return result;
  }
}
