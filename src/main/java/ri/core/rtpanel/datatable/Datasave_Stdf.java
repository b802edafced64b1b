package ri.core.rtpanel.datatable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import ri.core.rtpanel.viewer.AppFromDbase;

/**
 * STDF V4 (little-endian) of a ritdb database: each entity with numeric values (but "limits") is a
 * part, each numeric name/value a parametric test result, test numbers following the sorted test
 * names; entity "limits" holds "lo,hi" per test name and ri.dlog.Lot the lot id. Records: FAR, MIR,
 * then PIR, PTR..., PRR a part (bin 1 pass, 2 fail), then MRR. Settings: repeatTestNames,
 * repeatLimits, includeEmptyTests ("true").
 */
public class Datasave_Stdf extends Datasave_
{
  private Map<String, String> _settings;

  public Datasave_Stdf(File ritdb, Map<String, String> settings)
  {
    super(ritdb);
    _settings = settings;
  }

  private boolean setting(String name)
  {
    return "true".equalsIgnoreCase(_settings.get(name));
  }

  /** One record's data, little-endian. */
  private static class Rec
  {
    ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

    Rec u1(int v) { b.put((byte)v); return this; }
    Rec u2(int v) { b.putShort((short)v); return this; }
    Rec u4(long v) { b.putInt((int)v); return this; }
    Rec r4(double v) { b.putFloat((float)v); return this; }
    Rec cn(String s)
    {
      byte[] bytes = (s == null) ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1);
      int len = Math.min(bytes.length, 255);
      b.put((byte)len).put(bytes, 0, len);
      return this;
    }

    void writeTo(OutputStream out, int typ, int sub) throws Exception
    {
      ByteBuffer head = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
      head.putShort((short)b.position()).put((byte)typ).put((byte)sub);
      out.write(head.array());
      out.write(b.array(), 0, b.position());
    }
  }

  private static Double number(String s)
  {
    try
    {
      return Double.valueOf(s.trim());
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public void saveTo(File out) throws Exception
  {
    Map<String, Map<String, Double>> parts = new LinkedHashMap<String, Map<String, Double>>();
    Map<String, double[]> limits = new LinkedHashMap<String, double[]>();
    TreeSet<String> testNames = new TreeSet<String>();
    String lot = "";
    String table = AppFromDbase.getDefaultTableNameFor(connection());
    try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery("SELECT entityId, name, value FROM " + table))
    {
      while (rs.next())
      {
        String entity = rs.getString(1), name = rs.getString(2), value = rs.getString(3);
        if (name == null || value == null) continue;
        if (name.equals("ri.dlog.Lot")) lot = value;
        if ("limits".equals(entity))
        {
          String[] lohi = value.split(",");
          if (lohi.length == 2 && number(lohi[0]) != null && number(lohi[1]) != null)
            limits.put(name, new double[] { number(lohi[0]), number(lohi[1]) });
          continue;
        }
        Double result = number(value);
        if (result == null) continue;
        if (!parts.containsKey(entity)) parts.put(entity, new LinkedHashMap<String, Double>());
        parts.get(entity).put(name, result);
        testNames.add(name);
      }
    }

    long now = System.currentTimeMillis() / 1000;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new Rec().u1(2).u1(4).writeTo(bytes, 0, 10); // FAR: CPU_TYPE, STDF_VER
    // MIR: SETUP_T START_T STAT_NUM MODE_COD RTST_COD PROT_COD BURN_TIM CMOD_COD LOT_ID PART_TYP NODE_NAM TSTR_TYP JOB_NAM
    new Rec().u4(now).u4(now).u1(1).u1(' ').u1(' ').u1(' ').u2(65535).u1(' ').cn(lot).cn("").cn("").cn("").cn(_ritdb.getName()).writeTo(bytes, 1, 10);
    HashSet<String> written = new HashSet<String>(); // STDF takes a test's defaults from its first PTR
    for (Map.Entry<String, Map<String, Double>> part : parts.entrySet())
    {
      new Rec().u1(1).u1(1).writeTo(bytes, 5, 10); // PIR
      int testNum = 0, testCnt = 0;
      boolean failed = false;
      for (String test : testNames)
      {
        testNum++;
        Double result = part.getValue().get(test);
        if (result == null && !setting("includeEmptyTests")) continue;
        double[] lohi = limits.get(test);
        boolean fail = result != null && lohi != null && (result < lohi[0] || result > lohi[1]);
        failed |= fail;
        testCnt++;
        boolean firstOfTest = written.add(test);
        boolean withLimits = firstOfTest || setting("repeatLimits");
        // OPT_FLAG: bit 0 RES_SCAL invalid; 4/5 limits invalid (use the first PTR's); 6/7 no limits
        int optFlag = 0x01 | (lohi == null ? 0xC0 : 0) | (withLimits ? 0 : 0x30);
        // PTR: TEST_NUM HEAD_NUM SITE_NUM TEST_FLG PARM_FLG RESULT TEST_TXT ALARM_ID OPT_FLAG RES_SCAL LLM_SCAL HLM_SCAL LO_LIMIT HI_LIMIT
        new Rec().u4(testNum).u1(1).u1(1).u1((result == null) ? 0x10 : (fail ? 0x80 : 0)).u1(0).r4((result == null) ? 0 : result)
            .cn((firstOfTest || setting("repeatTestNames")) ? test : "").cn("").u1(optFlag).u1(0).u1(0).u1(0)
            .r4((lohi == null) ? 0 : lohi[0]).r4((lohi == null) ? 0 : lohi[1]).writeTo(bytes, 15, 10);
      }
      // PRR: HEAD_NUM SITE_NUM PART_FLG NUM_TEST HARD_BIN SOFT_BIN X_COORD Y_COORD TEST_T PART_ID
      new Rec().u1(1).u1(1).u1(failed ? 0x08 : 0).u2(testCnt).u2(failed ? 2 : 1).u2(failed ? 2 : 1).u2(-32768).u2(-32768).u4(0).cn(part.getKey())
          .writeTo(bytes, 5, 20);
    }
    new Rec().u4(now).writeTo(bytes, 1, 20); // MRR: FINISH_T
    try (FileOutputStream fos = new FileOutputStream(out))
    {
      bytes.writeTo(fos);
    }
  }
}
