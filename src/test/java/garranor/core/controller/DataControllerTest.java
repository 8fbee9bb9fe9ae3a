/*
 * Tests DataController on examples/project.json, read from the working directory: export round
 * trip, importing test worlds, and evalAll output. No Logger text areas are set, so evalAll's
 * lines go to System.out, and evalAllLines captures them there.
 */
package garranor.core.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DataControllerTest {

  private final ObjectMapper om = new ObjectMapper();

  private DataController example() throws Exception {
    return new DataController(om.readTree(new File("examples/project.json")), null);
  }

  // Before Logger.setInstance, the logs go to System.out
  private static List<String> evalAllLines(DataController project) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush makes sure every println reaches the buffer before it is read.
    System.setOut(new PrintStream(buffer, true));
    try {
      project.evalAll();
    } finally {
      // Restored in finally so a failing evaluation does not leave System.out redirected for later
      // tests.
      System.setOut(out);
    }
    return buffer.toString().lines().toList();
  }

  @Test
  void exportedProjectReadsBackTheSameInFileOrder() throws Exception {
    JsonNode file = om.readTree(new File("examples/project.json"));
    JsonNode exported = om.readTree(om.writeValueAsString(example().toJson(om, null)));
    // Comparing the JSON strings also checks key order, which LinkedHashMap keeps.
    assertEquals(file.toString(), exported.toString());
  }

  @Test
  void importedTestWorldsAreAddedOrReplaceTheirNamesakes() throws Exception {
    DataController project = example();
    project.importTestWorldsFromFile(om.readTree("{\"formulas\": {\"x\": \"x\"}, \"testWorlds\": {\"only p\": \"q\", \"new\": \"r\"}}"));
    // "only p" is replaced in place, "new" is added, and the formulas in the imported JSON are
    // ignored; Map.of equality does not check order.
    assertEquals(Map.of("both", "p q", "only p", "q", "none", "", "new", "r"), project.getTestWorlds());
    assertEquals(example().getFormulas(), project.getFormulas());
  }

  @Test
  void evalAllWritesEachFormulaInEachWorldOnce() throws Exception {
    // Formulas form the outer loop and worlds the inner one, both in file order.
    assertEquals(List.of(
        "modus ponens in both: true", "modus ponens in only p: true", "modus ponens in none: true",
        "p or q in both: true", "p or q in only p: true", "p or q in none: false",
        "p iff q in both: true", "p iff q in only p: false", "p iff q in none: true"), evalAllLines(example()));
  }

  @Test
  void aSyntaxErrorIsLoggedAndTheNextFormulaStillEvaluated() throws Exception {
    DataController project = new DataController(om.readTree(
        "{\"formulas\": {\"broken\": \"(p & q\", \"q\": \"q\"}, \"testWorlds\": {\"w\": \"p,q\"}}"), null);
    // After "(p & q" the cursor is at 6, the end of the text, where ")" is missing; "q" is still
    // evaluated.
    assertEquals(List.of("broken: ')' expected at 6", "q in w: true"), evalAllLines(project));
  }
}
