/*
 * Turns the first four bytes into a decimal digit string by splitting their 32 bits into fields of
 * 6, 5, 11 and 10 bits, each printed in decimal: the first unpadded, then two, four and four
 * digits.
 */
package cn.pelrolor.readerlib.m6reader.util;

public class HexToTid {
    //十-二-十
    public static String HexTid(byte[] b) {

        String tid = "";

        //取前6位
        String td= padTo8(Integer.toBinaryString(HexUtil.hexTo10(b[0])));
        td=td.substring(0,6);
        int tds=Integer.parseInt(td,2);
        //取后2位
        String ty= padTo8(Integer.toBinaryString(HexUtil.hexTo10(b[0]))) ;
        ty=ty.substring(6,8) ;
        //取下一个字节
        String ty1= padTo8(Integer.toBinaryString(HexUtil.hexTo10(b[1]))) ;
        //取前三位
        ty1=ty1.substring(0,3);
        //拼起来
        int tyin= Integer.parseInt(ty+ty1,2);
        String tys = "";
        // If hexTo10 gives 4, 33, 8 and 5, the fields are 1, 1, 66 and 5, so the result is
        // "10100660005".
        if (tyin < 10)
            tys = "0" + tyin;
        else
            tys = "" + tyin;

        tid=tds+tys;


        //取后五位
        String cy1= padTo8(Integer.toBinaryString(HexUtil.hexTo10(b[1]))) ;
        cy1=cy1.substring(3,8) ;
        //取前六位
        String cy2= padTo8(Integer.toBinaryString(HexUtil.hexTo10(b[2]))) ;
        cy2=cy2.substring(0,6) ;
        //拼起来
        int pc= Integer.parseInt(cy1+cy2,2);

        //补四位
        tid+= padTo4(String.valueOf(pc));

        //取后2位
        String b1= padTo8(Integer.toBinaryString(HexUtil.hexTo10(b[2]))) ;
        b1=b1.substring(6,8) ;


        //取全部8位
        String b2= padTo8(Integer.toBinaryString(HexUtil.hexTo10(b[3])));

        //拼起来换成十进制
        int p= Integer.parseInt(b1+b2,2);

        tid+=padTo4(String.valueOf(p));

        return tid;

    }

    /**
     * Left-pads with zeros to 8 characters; longer input is returned unchanged.
     */
    private static String padTo8(String t) {
        String s = t;
        for (int i = 0; i < 8 - t.length(); i++) {
            s = "0" + s;
        }
        return s;
    }



    /**
     * Pads the same way to 4; the 11-bit field peaks at 2047, so four digits always suffice.
     */
    private static String padTo4(String t) {
        String s = t;
        for (int i = 0; i < 4 - t.length(); i++) {
            s = "0" + s;
        }
        return s;
    }

}
