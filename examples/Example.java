/*
 * Parses the file named by the first argument into a document, prints the collected errors, reads
 * the first parameters back as typed values, rewrites the document to standard output and prints a
 * dependency order. The parser and the nesting checker share one ErrorCollector, so errors are
 * printed only after parse returns. The typed reads expect the file to start with a string, an
 * int, a boolean and a compound of three ints.
 */
import com.ralnonor.util.PartialOrder;
import com.ralnonor.util.SystemOutWriter;
import com.ralnonor.util.config.CheckParameterNesting;
import com.ralnonor.util.config.LookaheadIterator;
import com.ralnonor.util.config.Node;
import com.ralnonor.util.config.POMHandler;
import com.ralnonor.util.config.Parameter;
import com.ralnonor.util.config.ParameterParser;
import com.ralnonor.util.config.ParameterWriter;
import com.ralnonor.util.config.PrettyWriter;
import com.ralnonor.util.config.event.ErrorCollector;
import com.ralnonor.util.config.event.ErrorHandler;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class Example {
  public static void main(String[] args) throws IOException {
    // Parse the file, checking that compounds nest, into a document.
    ErrorCollector errors = new ErrorCollector(false);
    POMHandler document = new POMHandler(false);
    new ParameterParser().parse(new File(args[0]), new CheckParameterNesting(document, errors), errors);
    for (ErrorCollector.Error e : errors.getErrors()) {
      System.out.println(ErrorHandler.getHumanReadableSeverity(e.severity) + ": " + e.message);
    }

    // Read the parameters back with typed reads.
    LookaheadIterator params = document.getParameters();
    System.out.println("name = " + params.getString());
    System.out.println("port = " + params.getInt());
    System.out.println("verbose = " + params.getBoolean());
    // The compound's children are read as three ints, so a compound holding 255, 128 and 0 prints
    // colour = 255,128,0.
    LookaheadIterator rgb = ((Parameter) params.next()).getChildren();
    System.out.println("colour = " + rgb.getInt() + "," + rgb.getInt() + "," + rgb.getInt());

    // Write the document again.
    System.out.println("-- rewritten --");
    ParameterWriter writer = new PrettyWriter(new SystemOutWriter());
    write(document.getNodes(), writer);

    // Order a few dependencies: each element comes before what it depends on.
    PartialOrder order = new PartialOrder();
    // dependsOn(a, b) puts a before b, so app precedes config and config precedes util.
    order.dependsOn("app", "config");
    order.dependsOn("config", "util");
    order.dependsOn("app", "util");
    System.out.println("-- order --");
    System.out.println(order.getPartialOrder());
  }

  /**
   * Replays each node as writer calls. Sections get no closing call, compounds are wrapped in
   * begin and end calls with their id, and other nodes, such as free text, are dropped.
   */
  private static void write(Iterator nodes, ParameterWriter writer) throws IOException {
    while (nodes.hasNext()) {
      Node node = (Node) nodes.next();
      if (node.isSimple()) {
        writer.simpleParameter(node.getId(), node.getTrimText());
      } else if (node.isSection()) {
        writer.section(node.getId());
        write(node.getChildren(), writer);
      } else if (node.isCompound()) {
        writer.beginCompoundParameter(node.getId());
        write(node.getChildren(), writer);
        writer.endCompoundParameter(node.getId());
      } else if (node.isComment()) {
        writer.comment(node.getTrimText());
      }
    }
  }
}
