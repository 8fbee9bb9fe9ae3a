/*
 * Parses by recursive descent, with one method per precedence level from loosest to tightest, all
 * moving one shared cursor pos through the text. Each level returns a Predicate built from its
 * operands' predicates, so parsing happens once and the result can test many worlds. A
 * ParseException carries the cursor offset where parsing stopped.
 */
package garranor.core.parser;

import java.text.ParseException;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Reads a propositional formula into a test over the set of atoms that are true in a world.
 * Loosest first: "<->", "->" (right-associative), "|", "&", then "!", parentheses and atoms.
 */
public class FormulaParser {

  private final String text;
  private int pos;

  private FormulaParser(String text) {
    this.text = text;
  }

  public static Predicate<Set<String>> parse(String text) throws ParseException {
    FormulaParser parser = new FormulaParser(text);
    Predicate<Set<String>> formula = parser.formula();
    parser.skipSpace();
    // Everything but trailing space must be consumed; for "p q" the cursor stops at 2 and this
    // throws "unexpected 'q'".
    if (parser.pos < text.length()) {
      throw parser.unexpected();
    }
    return formula;
  }

  private Predicate<Set<String>> formula() throws ParseException {
    Predicate<Set<String>> left = imp();
    while (eat("<->")) {
      // The loop rebinds left, so the lambda needs these effectively final copies; "<->" chains to
      // the left.
      Predicate<Set<String>> l = left;
      Predicate<Set<String>> r = imp();
      left = world -> l.test(world) == r.test(world);
    }
    return left;
  }

  private Predicate<Set<String>> imp() throws ParseException {
    Predicate<Set<String>> left = or();
    // Recursion on the right makes "p -> q -> r" read as p -> (q -> r), and a -> b is built as !a
    // | b.
    return eat("->") ? left.negate().or(imp()) : left;
  }

  private Predicate<Set<String>> or() throws ParseException {
    Predicate<Set<String>> left = and();
    while (eat("|")) {
      left = left.or(and());
    }
    return left;
  }

  private Predicate<Set<String>> and() throws ParseException {
    Predicate<Set<String>> left = not();
    while (eat("&")) {
      left = left.and(not());
    }
    return left;
  }

  private Predicate<Set<String>> not() throws ParseException {
    if (eat("!")) {
      // Recursing into not lets negations stack, so "!!p" is p.
      return not().negate();
    }
    if (eat("(")) {
      // Brackets restart at the loosest level, so any formula can appear inside them.
      Predicate<Set<String>> inner = formula();
      if (!eat(")")) {
        throw new ParseException("')' expected", pos);
      }
      return inner;
    }
    // The failed checks for "!" and "(" have already skipped white space, so start is on the
    // atom's first character.
    int start = pos;
    while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
      pos++;
    }
    if (start == pos) {
      // No atom character here; at the end of text this reports "operand expected", as for "p &".
      throw unexpected();
    }
    String atom = text.substring(start, pos);
    return world -> world.contains(atom);
  }

  // Skips white space, then takes the token when it comes next
  private boolean eat(String token) {
    skipSpace();
    // A token matches only as a prefix at pos, and pos moves past it only when it matches.
    boolean found = text.startsWith(token, pos);
    pos += found ? token.length() : 0;
    return found;
  }

  private void skipSpace() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
  }

  private ParseException unexpected() {
    // The offset is the cursor position; at the end of text it equals the text length.
    return new ParseException(pos < text.length() ? "unexpected '" + text.charAt(pos) + "'" : "operand expected", pos);
  }
}
