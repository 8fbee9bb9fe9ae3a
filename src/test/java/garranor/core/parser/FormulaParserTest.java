/*
 * Checks operator precedence and associativity by parsing each formula and testing it against the
 * atoms listed as true, split on spaces. Also checks the message and offset of each kind of syntax
 * error.
 */
package garranor.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Set;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class FormulaParserTest {

  @ParameterizedTest
  @CsvSource(delimiter = ';', value = {
      "!p & q; q; true", "!(p & q); q; true", "!!p; p; true",
      "p | q & r; p; true", "(p | q) & r; p; false",
      "p -> q -> r; ''; true", "p -> q; p; false",
      "p <-> q; ''; true", "p | q <-> q; p; false",
      " ( a_1&B2 ) ; a_1 B2; true"})
  void operatorsBindAsTheGrammarSays(String formula, String trueAtoms, boolean expected) throws ParseException {
    assertEquals(expected, FormulaParser.parse(formula).test(Set.of(trueAtoms.split(" "))));
  }

  @ParameterizedTest
  @CsvSource(delimiter = ';', value = {
      "(p & q; ')' expected; 6", "p &; operand expected; 3", "''; operand expected; 0",
      "p $ q; unexpected '$'; 2", "p q; unexpected 'q'; 2", "p & ); unexpected ')'; 4"})
  void syntaxErrorsGiveTheirPosition(String formula, String message, int position) {
    ParseException e = assertThrows(ParseException.class, () -> FormulaParser.parse(formula));
    assertEquals(message + " at " + position, e.getMessage() + " at " + e.getErrorOffset());
  }
}
