package cn.pelrolor.readerlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInReader;
import standin.UsbStandIn;

/**
 * The library's example, hosted by Robolectric against the stand-in reader:
 * {@code mvn -q test -Dtest=ReaderExample [-Dtags=EPC,EPC] [-Dexample=SetupExample]}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbStandIn.class)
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
        commandsAndInventory(api, "TCP", 20);
        reader.close();

        // The same reader behind the CP2102 USB-serial bridge; the port opens on the main looper.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UsbStandIn.attach(activity, reader);
        api.setConnType(ReaderApi.CONN_TYPE.USB);
        api.connUSB(activity);
        for (int i = 0; i < 100 && !UsbStandIn.isOpen(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        commandsAndInventory(api, "USB", 25);
        api.closeReader();
        api.setConnType(ReaderApi.CONN_TYPE.TCP);
    }

    private static void commandsAndInventory(ReaderApi api, String over, int power) throws InterruptedException {
        System.out.println(over + " firmware version: " + api.getFirmwareVersion());
        System.out.println(over + " power: " + api.getPower());
        System.out.println(over + " setPower(" + power + "): " + api.setPower(power));
        System.out.println(over + " power: " + api.getPower());
        System.out.println(over + " openBuzz: " + api.openBuzz());
        System.out.println(over + " closeBuzz: " + api.closeBuzz());
        System.out.println(over + " reSetReader: " + api.reSetReader());
        inventory(api, over);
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
