/*
 * Checks that ArmCpuParser takes the family number and the "neon" feature from a /proc/cpuinfo
 * text, and gives -1 and an empty feature string both for a text without a recognised "Processor"
 * line and for empty input. It also checks that the tools screen's CPU ABI variant lookup returns
 * an empty string, "x86" or a "v"-prefixed value on the host.
 */
package com.qihoo.explorer.cpu;

import static org.junit.Assert.assertEquals;

import com.qihoo.explorer.ExToolsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleanCpuParserTest {
    @Test
    public void armParserReadsTheArmV7FamilyAndNeonAndGivesMinusOneForAProcessorLineItDoesNotKnow() {
        ArmCpuParser v7 = new ArmCpuParser("Processor\t: ARMv7 Processor rev 2 (v7l)\n"
                + "processor\t: 0\nFeatures\t: swp half thumb fastmult vfp edsp neon vfpv3\n");
        assertEquals(7, v7.getFamily());
        assertEquals("neon", v7.getFeatures());

        // This text has only lowercase "processor" and a "CPU architecture" line, with no
        // "Processor\t: ARMv…" line, and the asserts expect neither a family nor the feature here.
        ArmCpuParser arm64 = new ArmCpuParser("processor\t: 0\nBogoMIPS\t: 50.00\n"
                + "Features\t: fp asimd evtstrm\nCPU architecture: 8\n");
        assertEquals(-1, arm64.getFamily());
        assertEquals("", arm64.getFeatures());

        ArmCpuParser none = new ArmCpuParser("");
        assertEquals(-1, none.getFamily());
        assertEquals("", none.getFeatures());

        // The tools screen's download choice reads this host's /proc/cpuinfo without failing.
        String variant = ExToolsActivity.getCpuAbiVariant();
        assertEquals(true, variant.isEmpty() || variant.equals("x86") || variant.startsWith("v"));
    }
}
