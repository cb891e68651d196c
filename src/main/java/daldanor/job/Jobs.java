package daldanor.job;

import daldanor.common.log.DaldanorLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The program's background work: tasks run once on their own thread and tasks repeated at a fixed interval. A task
 * that fails is logged and, when cyclic, runs again at its next turn.
 */
public class Jobs {

	private static ScheduledExecutorService executor;

	public static synchronized void initMainLoop() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newScheduledThreadPool(4, r -> {
				Thread t = new Thread(r, "daldanor-job");
				t.setDaemon(true);
				return t;
			});
		}
	}

	private static synchronized ScheduledExecutorService executor() {
		initMainLoop();
		return executor;
	}

	public static void run(Runnable tarefa) {
		executor().execute(protege(tarefa));
	}

	public static void registerCyclic(int segundos, boolean executaAoRegistrar, Runnable tarefa) {
		executor().scheduleWithFixedDelay(protege(tarefa), executaAoRegistrar ? 0 : segundos, segundos, TimeUnit.SECONDS);
	}

	public static void registerCyclicMillis(int milissegundos, Runnable tarefa) {
		executor().scheduleWithFixedDelay(protege(tarefa), milissegundos, milissegundos, TimeUnit.MILLISECONDS);
	}

	public static synchronized boolean isTerminated() {
		return executor == null || executor.isShutdown();
	}

	private static Runnable protege(Runnable tarefa) {
		return () -> {
			try {
				tarefa.run();
			} catch (Throwable e) {
				DaldanorLogger.error("Erro na execução de tarefa", e);
			}
		};
	}
}
