/*
 * Holds the project as two ordered maps of formulas and test worlds, filled from JSON and written
 * back by toJson in the same key order. The constructor reads the formulas and then the test
 * worlds. The editor tree gets these same map objects through the getters and writes into them.
 * evalAll parses each formula once and logs its truth value in every world.
 */
package garranor.core.controller;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import garranor.core.parser.FormulaParser;
import garranor.gui.common.Logger;

/**
 * The project: formulas and test worlds, each a name -> text map in file order. A test world's text
 * lists the atoms that are true in it.
 */
public class DataController extends Controller<Controller<?>> {

  /**
   * LinkedHashMap keeps the file's key order, so an export lists entries as they were read.
   */
  private final Map<String, String> formulas = new LinkedHashMap<>();
  private final Map<String, String> testWorlds = new LinkedHashMap<>();

  public DataController(JsonNode json, Controller<?> parent) {
    super(parent);
    read(json.path("formulas"), formulas);
    // A missing "testWorlds" or "formulas" key yields an empty path node, so an empty JSON gives
    // an empty project.
    importTestWorldsFromFile(json);
  }

  // Same-named test worlds are replaced
  public void importTestWorldsFromFile(JsonNode json) {
    read(json.path("testWorlds"), testWorlds);
  }

  private static void read(JsonNode node, Map<String, String> items) {
    // put replaces the text of a name that is already present and appends a new name at the end.
    node.properties().forEach(entry -> items.put(entry.getKey(), entry.getValue().asText()));
  }

  public ObjectNode toJson(ObjectMapper om, ObjectNode node) {
    // Writes into the given node when there is one, so its other fields stay; otherwise it starts
    // from a fresh object.
    ObjectNode result = node == null ? om.createObjectNode() : node;
    result.set("formulas", om.valueToTree(formulas));
    result.set("testWorlds", om.valueToTree(testWorlds));
    return result;
  }

  public void evalAll() {
    // Each world's true atoms are split once, not once per formula
    Map<String, Set<String>> worlds = new LinkedHashMap<>();
    // Atoms are split on any run of spaces or commas, so "p,q" and "p q" both give {p, q}; trim
    // stops a leading separator from adding an empty first atom.
    testWorlds.forEach((world, atoms) -> worlds.put(world, new HashSet<>(Arrays.asList(atoms.trim().split("[\\s,]+")))));
    formulas.forEach((name, text) -> {
      try {
        // A parse failure skips only this formula's worlds, and the next formula is still
        // evaluated.
        Predicate<Set<String>> formula = FormulaParser.parse(text);
        worlds.forEach((world, atoms) -> Logger.getLogger().evalLog(name + " in " + world + ": " + formula.test(atoms)));
      } catch (ParseException e) {
        // The line reads like "broken: ')' expected at 6", where the number is the character
        // offset of the error.
        Logger.getLogger().parserLog(name + ": " + e.getMessage() + " at " + e.getErrorOffset());
      }
    });
  }

  /**
   * Returns the live map, not a copy, so edits made through it change the project.
   */
  public Map<String, String> getFormulas() {
    return formulas;
  }

  public Map<String, String> getTestWorlds() {
    return testWorlds;
  }
}
