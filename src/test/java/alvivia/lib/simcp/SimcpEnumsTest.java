/*
 * Checks the text listing that SimcpEnums builds from its nested enums, and checks that a nested
 * enum gets its translated labels even when it is loaded before its outer class.
 */
package alvivia.lib.simcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class SimcpEnumsTest {

	@Test
	public void enumsStringListsTranslatedLabelsAndCodes() {
		// The listing writes each label as "label ==> code" on its own line and each enum's title
		// on a separate line. The checks include the newlines so that both the layout and the
		// content are pinned.
		String s = SimcpEnums.getEnumsString();
		assertTrue(s.contains("JMOR random dominant height curve ==> JMORandom\n"));
		assertTrue(s.contains("\nAutomatic thinning target value type\n"));
		assertTrue(s.contains("Dominant height ==> HDom\n"));
		assertEquals("age", SimcpEnums.AutoThinCriteriaType.Age.getScriptKeyword());
	}

	/** A nested enum used before its outer class still gets its label (fresh class loader). */
	@Test
	public void nestedEnumUsedFirstIsTranslated() throws Exception {
		// The compiled classes are loaded through a new loader whose parent is the platform
		// loader, so SimcpEnums has not already been initialized there. Asking for MortalityType
		// first shows whether its labels are set without the outer class running first. This needs
		// a prior build into target/classes.
		URL classes = new File("target/classes").toURI().toURL();
		try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
			Class<?> c = Class.forName("alvivia.lib.simcp.SimcpEnums$MortalityType", true, loader);
			// The third constant's text must be its translated label, not the constant name.
			assertEquals("Le Goff-Ningre-Ottorini", c.getEnumConstants()[2].toString());
		}
	}
}
