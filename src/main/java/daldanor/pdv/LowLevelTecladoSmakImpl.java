package daldanor.pdv;

import daldanor.common.utils.Utils;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Classe utilitário para normalização das chamadas a API smak no PdvApp baseado
 * no acesso direto a lib sk_access
 */
public class LowLevelTecladoSmakImpl extends LowLevelTecladoSmak {

    /**
     * JNA proxy for the native sk_access library. It is set by carregaLib and used by every
     * display call in this class.
     */
    private Sko sko;

    /**
     * The library is loaded in the constructor, so creating the object fails with a JNA link error
     * if sk_access cannot be found.
     */
    public LowLevelTecladoSmakImpl() {
        this.carregaLib();
    }

    @Override
    public void carregaLib() {
        this.sko = Native.loadLibrary("sk_access", Sko.class);
        sko.Cursor_Blink();
        this.limpaDisplay();
    }

    @Override
    public void posicionaCusor(int linha, int coluna) {
        // The native Gotoxy takes the column first and the line second, while this method takes
        // the line first. The swap is intended. Both values are narrowed to byte. Every move
        // blocks the calling thread for 125 ms.
        sko.Gotoxy((byte) coluna, (byte) linha);
        Utils.sleep(125);
    }

    @Override
    public void limpaDisplay() {
        sko.Clear_Disp();
    }

    @Override
    public void escreveDisplay(String texto) {
        sko.Disp(texto);
    }

    /**
     * JNA binds these methods by name to the symbols exported by sk_access. Renaming or
     * misspelling a method breaks the lookup when that method is called. This class only calls
     * Cursor_Blink, Clear_Disp, Gotoxy and Disp.
     */
    private interface Sko extends Library {
        void Back_Space();

        int Buffer_In_Data();

        void Carriage_Return();

        void Clear_Disp();

        void Clear_L1();

        void Clear_L2();

        void Cursor_Blink();

        void Cursor_Off();

        void Cursor_On();

        void Disable_Keyboard();

        void Disp(String str);

        void Enable_Keyboard();

        /**
         * The parameter order is column then line, matching the swap in posicionaCusor.
         */
        void Gotoxy(byte c, byte l);

        void Disp_Char(char c);

        void Unlock_Interface();

        /**
         * <b>Functionality:</b><br>
         * Return the current interface used for sk_access. <br>
         *
         * @return <i>int</i><br>
         * <i>-1</i> if unspecified.<br>
         * <i>0</i> for native interface.<br>
         * <i>1</i> for remote interface.
         *
         */
        int Get_Current_Interface();

        /**
         * <b>Functionality:</b><br>
         * Update the colunm and row parameters with the current line and column numbers.
         *
         * @param col A byte will receive the current colunm number.
         * @param row A byte will receive the current row number.
         * @return <i>byte</i>
         *
         */
        byte Get_Cursor(byte col, byte row);

        /**
         * <b>Functionality:</b><br>
         * Get key pressed data from Sk keybaord, Sk7000 display or Sk2000 display.
         * This function will empty input data buffer.<br>
         *
         * A VTxxx red key will be represented as an ASCII 124 ( 0x7C ) character.
         * This means that a user that plgugged a keyboard on a Sk2000 won't be able to send data
         * containing 0x7C byte value and to differentiate VTxxx red key pressed and 'RED_LOCK').
         *
         * @param dataBuffer A byte Array that will contain pressed keys.
         * @param bufferSize The size of the bufferArg in byte.
         * @return <i>integer</i> The number of keys acquired from this device.
         *
         */
        int Get_Data(byte[] dataBuffer, int bufferSize);

        /**
         * <b>Functionality:</b><br>
         * Copy the DLL version to the dLLVer String.<br>
         *
         * @param dllVer This String variable will be used to store sk_access dynamic library's version.
         *
         */
        void Get_Dll_Version(StringBuilder dllVer);

        /**
         * <b>Functionality:</b><br>
         * Copy the current Sk firmware version to the versionFmw String.<br>
         *
         * @param versionFmw This String variable will be used to store firmmware version.
         *
         */
        void Get_Firmware_Version(StringBuilder versionFmw);

        /**
         * <b>Functionality:</b><br>
         * Copy the current 1-Wire serial number to the "serialNumber" String.
         *
         * @param serialNumber This String variable will be used to store device's 1-wire serial number.
         *
         */
        void Get_Serial_Number(StringBuilder serialNumber);

        /**
         * <b>Functionality:</b><br>
         * Return the Sk display status.<br>
         * MSB is set for char 7 row 2, LSB correspond to char 0 row 2.<br>
         * Bit is set if char is blinking.<br>
         *
         * @return <i>Byte</i> Sk rows 2 display status.
         */
        byte Get_Status();

        /**
         * <b>Functionality:</b><br>
         * Reset keyboard lookup table to default values and clear input data buffer.<br>
         *
         */
        void Keyb_Reset();

        /**
         * <b>Functionality:</b><br>
         * Feed Sk display with one line.<br>
         *
         */
        void Line_Feed();

        /**
         * <b>Functionality:</b><br>
         * Force a redirection to native interface.<br>
         *
         */
        void Redirect();

        /**
         * <b>Functionality:</b><br>
         * Reset the currently specified connection interface, this can be used to
         * recover with a blocking interface or a network connection problem.<br>
         *
         */
        void Reset_Interface();

        /**
         * <b>Functionality:</b><br>
         * This function allows to configure on the fly the com1 port for Sk keyboard, VT emulation and printer.
         *
         * @param b This Byte variable is used to configure the com1 port.
         *
         */
        void Send_Data(byte b);

        /**
         * <b>Functionality:</b><br>
         * Send datas to the Sk6000 display.<br>
         *
         * @param data see the Sk6000 display doc to know data command list.<br>
         *
         */
        void Send_Disp_Ctrl(byte data);

        /**
         * <b>Functionality:</b><br>
         * Set the key echo to off.<br>
         *
         */
        void Set_Eco_Off();

        /**
         * <b>Functionality:</b><br>
         * Set the key echo to on.<br>
         *
         */
        void Set_Eco_On();

        /**
         * <b>Functionality:</b><br>
         * Specify the interface to use for sk_access.<br>
         *
         * @param interfaceName This String variable is used to specify which interface needs to be loadded.<br>
         * - "NAT" for the keyboard connected on the display (ie. Sk2430, Sk7000) or an interface connected on
         * the com1 port (ie. Sk-Link port on Sk7000).<br>
         * - "RFS" for the keboard interface connected on the com port set for that purpose.<br>
         * - [NetworkAddress] for Sk-Net interface, i.e. IP address connected via Ethernet\WiFi\GSM/GPRS.<br>
         * When USB use is detected and selected, this appends to be UsbInterface=skuEmTr1 (i.e. for first device).
         *
         * *Notice: this fonction must be called before Disp_Init(x, x) function and MUST be followed by a call
         * to Disp_Init(x, x) as quickly as possible.
         *      - This will cause respectively 1 second delay for UoboxNET on Ethernet.
         *      - This will cause respectively 3 second delay for UoboxNET on WiFi or GSM\GPRS.
         *
         */
        int Set_Interface(String interfaceName);

        /**
         * <b>Functionality:</b><br>
         * Set Sk display page 0.<br>
         *
         */
        void Set_Page0();

        /**
         * <b>Functionality:</b><br>
         * Set Sk display page 1.<br>
         *
         */
        void Set_Page1();

        /**
         * <b>Functionality:</b><br>
         * Set Psw mode to off.<br>
         *
         */
        void Set_Psw_Off();

        /**
         * <b>Functionality:</b><br>
         * Set Psw mode to on.<br>
         *
         */
        void Set_Psw_On();

        /**
         * <b>Functionality:</b><br>
         * release all ressource used by sk_access. After a call to this function, a new call to Sk_lib_Init is required.<br>
         *
         */
        void Free_Sk_Access();

        void Set_Udg(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte c);

        void Log_Off();

        void Log_On(int nLevel);

        void S_Mode_Off();

        void S_Mode_On();

    }

}
