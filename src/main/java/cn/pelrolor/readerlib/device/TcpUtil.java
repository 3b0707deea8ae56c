/*
 * Runs single reader commands over TCP for ReaderHelper. Each method builds a new MR6100API and
 * submits one task to a one-thread pool; the task connects to the ip and port held by ReaderApi
 * and sends the command, and the method then blocks on the Future for the result. An exception
 * from any step yields null or -1. The finally block shuts the pool down and closes that
 * connection, so each call opens and closes its own connection.
 */
package cn.pelrolor.readerlib.device;

import android.util.Log;

import cn.pelrolor.readerlib.ReaderApi;
import cn.pelrolor.readerlib.m6reader.uhf.MR6100API;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TcpUtil {
    /**
     * 获取设备软件版本
     */
    public static byte[] getFirmwareVersionCmd() {
        MR6100API m6 = new MR6100API();
        // The socket work runs on the pool thread, but future.get keeps the caller waiting until
        // it ends, so this is still a blocking call.
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Callable<byte[]> callable = new Callable<byte[]>() {
                @Override
                public byte[] call() throws IOException {
                    if (m6.TcpConnectReader(ReaderApi.getInstance().getIp(), ReaderApi.getInstance().getPort())) {
                        Log.e("getFirmwareVersion", "打开设备成功");
                        return m6.getFirmwareVersion();
                    }
                    // A failed connect gives null, the same result as an exception.
                    return null;
                }
            };
            Future<byte[]> future = pool.submit(callable);
            // get rethrows a failure inside the task wrapped in an ExecutionException, which the
            // catch turns into null.
            return future.get();
        } catch (Exception ex) {
            return null;
        } finally {
            // Runs after get has returned or thrown, including when connecting failed.
            pool.shutdown();
            m6.TcpCloseConnect();
        }
    }

    /**
     * 获取tcp功率
     */
    public static byte[] getPowerCmd() {
        MR6100API m6 = new MR6100API();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Callable<byte[]> callable = new Callable<byte[]>() {
                @Override
                public byte[] call() throws IOException {
                    if (m6.TcpConnectReader(ReaderApi.getInstance().getIp(), ReaderApi.getInstance().getPort())) {
                        // The reply bytes go back unchanged, and ReaderApi.getPower reads the byte
                        // at index 1.
                        return m6.GetRfPower();
                    }
                    return null;
                }

            };
            Future<byte[]> future = pool.submit(callable);
            return future.get();
        } catch (Exception ex) {
            return null;
        } finally {
            pool.shutdown();
            m6.TcpCloseConnect();
        }
    }

    /**
     * 设置tcp功率
     */
    public static byte setPowerCmd(byte[] power) {
        MR6100API m6 = new MR6100API();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Callable<Byte> callable = new Callable<Byte>() {
                @Override
                public Byte call() throws IOException {
                    if (m6.TcpConnectReader(ReaderApi.getInstance().getIp(), ReaderApi.getInstance().getPort())) {
                        // The four power bytes are passed through unchanged, and the reader's
                        // status byte is returned.
                        return m6.SetRfPower(power);
                    }
                    // -1 marks a failed connect, the same value the catch below returns.
                    return -1;
                }

            };
            Future<Byte> future = pool.submit(callable);
            return future.get();
        } catch (Exception ex) {
            return -1;
        } finally {
            pool.shutdown();
            m6.TcpCloseConnect();
        }
    }


    /**
     * 打开蜂鸣器
     */
    public static byte openBuzzCmd() {
        MR6100API m6 = new MR6100API();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Callable<Byte> callable =
                    new Callable<Byte>() {
                        @Override
                        public Byte call() throws IOException {
                            if (m6.TcpConnectReader(ReaderApi.getInstance().getIp(), ReaderApi.getInstance().getPort())) {

                                return m6.oPenBuzz();

                            }
                            return -1;
                        }
                    };
            Future<Byte> future = pool.submit(callable);
            // ReaderApi.openBuzz treats anything but 0, including -1, as failure.
            return future.get();
        } catch (Exception ex) {
            return -1;
        } finally {
            pool.shutdown();
            m6.TcpCloseConnect();
        }
    }

    /**
     * 关闭蜂鸣器
     */
    public static byte closeBuzzCmd() {
        MR6100API m6 = new MR6100API();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Callable<Byte> callable =
                    new Callable<Byte>() {
                        @Override
                        public Byte call() throws IOException {
                            if (m6.TcpConnectReader(ReaderApi.getInstance().getIp(), ReaderApi.getInstance().getPort())) {

                                return m6.closeBuzz();

                            }
                            return -1;
                        }
                    };
            Future<Byte> future = pool.submit(callable);
            // Same contract as openBuzzCmd: status 0 on success, and -1 when connecting or waiting
            // fails.
            return future.get();
        } catch (Exception ex) {
            return -1;
        } finally {
            pool.shutdown();
            m6.TcpCloseConnect();
        }
    }

    /**
     * 重置读写器
     */
    public static byte resetReaderCmd() {
        MR6100API m6 = new MR6100API();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        try {
            Callable<Byte> callable =
                    new Callable<Byte>() {
                        @Override
                        public Byte call() throws IOException {
                            if (m6.TcpConnectReader(ReaderApi.getInstance().getIp(), ReaderApi.getInstance().getPort())) {

                                // The reset status goes back as it is, and ReaderApi.reSetReader
                                // counts only 0 as success.
                                return m6.ResetReader();

                            }
                            return -1;
                        }
                    };
            Future<Byte> future = pool.submit(callable);
            return future.get();
        } catch (Exception ex) {
            return -1;
        } finally {
            pool.shutdown();
            m6.TcpCloseConnect();
        }
    }

}
