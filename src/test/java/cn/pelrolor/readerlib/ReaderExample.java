package cn.pelrolor.readerlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInReader;

/**
 * The library's example, hosted by Robolectric against the stand-in reader:
 * {@code mvn -q test -Dtest=ReaderExample [-Dtags=EPC,EPC] [-Dexample=SetupExample]}.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

    @Test
    public void run() throws Exception {
        StandInReader reader = new StandInReader(1, 2);
        for (String epc : System.getProperty("tags", "E28011052000AB12CD34EF56,300833B2DDD9014000000001").split(",")) {
            reader.addGen2Tag(epc.trim());
        }
        reader.addIsoTag("E004015012345678");
        reader.addIsoTag("E004015087654321");
        reader.addActiveRecord("0100000001110A141E28");
        reader.addActiveRecord("0100000002120B151F29");
        String example = System.getProperty("example", "");
        if (!example.isEmpty()) {
            // The first commit's examples reach a reader at host "" (this machine), port 100.
            reader.listen(100);
            Class.forName("cn.pelrolor.readerlib.m6reader.reader." + example)
                    .getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            reader.close();
            return;
        }
        int port = reader.listen(0);
        ReaderApi api = ReaderApi.getInstance();
        api.setConnType(ReaderApi.CONN_TYPE.TCP);
        api.setTcpConfig(InetAddress.getLoopbackAddress().getHostAddress(), port);
        System.out.println("TCP firmware version: " + api.getFirmwareVersion());
        System.out.println("TCP power: " + api.getPower());
        System.out.println("TCP setPower(20): " + api.setPower(20));
        System.out.println("TCP power: " + api.getPower());
        System.out.println("TCP openBuzz: " + api.openBuzz());
        System.out.println("TCP closeBuzz: " + api.closeBuzz());
        System.out.println("TCP reSetReader: " + api.reSetReader());
        inventory(api, "TCP");
        reader.close();
    }

    private static void inventory(ReaderApi api, String over) throws InterruptedException {
        Set<String> seen = new LinkedHashSet<>();
        api.setOnInventoryTag(epc -> {
            if (seen.add(epc)) {
                System.out.println(over + " tag: " + epc);
            }
        });
        api.startInventory();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        api.stopInventory();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        api.setOnInventoryTag(null);
    }
}
