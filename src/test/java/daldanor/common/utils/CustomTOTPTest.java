package daldanor.common.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CustomTOTPTest {

	@Test
	public void geraCodigoComOsDigitosPedidosEValidadeDentroDoPasso() {
		CustomTOTP totp = new CustomTOTP( "segredo-pdv", 30, 6 );
		assertTrue( totp.generate().matches( "\\d{6}" ) );
		long restante = totp.remainingSeconds();
		assertTrue( restante >= 1 && restante <= 30 );
	}
}
