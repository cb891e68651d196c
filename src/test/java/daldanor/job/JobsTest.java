/*
 * Points logs at a temporary folder and starts the job main loop. It checks that a cyclic task
 * that throws keeps being run, and that Jobs.run executes its task on a thread other than the
 * caller's.
 */
package daldanor.job;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import daldanor.common.log.DaldanorLogger;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

public class JobsTest {

	@Test
	public void tarefaCiclicaQueFalhaVoltaARodarEAvulsaRodaEmOutraThread() throws Exception {
		DaldanorLogger.setDirLogs(Files.createTempDirectory("pdv").toString());
		Jobs.initMainLoop();
		assertFalse(Jobs.isTerminated());

		AtomicInteger execucoes = new AtomicInteger();
		CountDownLatch tresVezes = new CountDownLatch(3);
		// The first run throws, so the latch only reaches zero if the 10 ms cycle runs the task
		// twice more.
		Jobs.registerCyclicMillis(10, () -> {
			tresVezes.countDown();
			if (execucoes.incrementAndGet() == 1)
				throw new IllegalStateException("falha da tarefa");
		});
		assertTrue(tresVezes.await(5, TimeUnit.SECONDS));

		CountDownLatch avulsa = new CountDownLatch(1);
		Thread atual = Thread.currentThread();
		Jobs.run(() -> {
			// Counting down only off the caller's thread makes the await fail if run executed the
			// task inline.
			if (Thread.currentThread() != atual)
				avulsa.countDown();
		});
		assertTrue(avulsa.await(5, TimeUnit.SECONDS));
	}
}
