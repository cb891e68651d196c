/*
 * Calls a remote PDV server at hostName + "/DaldanorPdvServer/" with multipart/form-data POSTs and
 * turns the replies into ResponseResult objects. Without an upload file, enviaRequisicao sends
 * each name/value pair as a part holding Utils.serialize bytes and reads the reply as a filtered
 * Java object. With an upload file, it sends the values as one JSON part plus the file and reads
 * the reply as JSON. invokeDownload sends the pairs as headers and streams the reply into a file.
 * Failures become failed results through tratarErroConexao, and the optional statusRede consumer
 * learns whether the network exchange worked.
 */
package daldanor.conexao;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.ExceptionHandler;
import daldanor.common.exceptions.ProcessedException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.process.ResponseJsonResult;
import daldanor.common.process.ResponseObjectResult;
import daldanor.common.process.ResponseResult;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.job.Jobs;
import daldanor.pdv.DaldanorConexao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class DaldanorConexaoPdvServer implements DaldanorConexao {

	/**
	 * Line ending used for all multipart framing.
	 */
	private String crlf;
	private String hostName;
	/**
	 * Registered by the Consumer overload of setStatusRede. While null, no network status is
	 * reported.
	 */
	private Utils.Consumer<Boolean> statusRede;
	/**
	 * One shared instance. Each getInstance call overwrites its hostName, so the most recent host
	 * applies to every caller.
	 */
	private static DaldanorConexaoPdvServer instance;
	/** A resposta do servidor traz só classes do PDV e do Java. */
	private static final ObjectInputFilter FILTRO_RESPOSTA = ObjectInputFilter.Config.createFilter("daldanor.**;java.**;!*");

	private DaldanorConexaoPdvServer() {
		crlf = "\r\n";
	}

	/**
	 * Retorna instancia do Daldanor conexao
	 * 
	 * @param hostName
	 * @return
	 */
	public static DaldanorConexaoPdvServer getInstance(String hostName) {
		if (instance == null) {
			instance = new DaldanorConexaoPdvServer();
		}
		instance.hostName = hostName;
		return instance;
	}

	/**
	 * Muda status de conexao
	 */
	public void setStatusRede(Utils.Supplier<Boolean> statusRede) {
		if (this.statusRede != null) {
			this.statusRede.accept(statusRede.get());
		}
	}

	private static ObjectInputStream novoObjectInputStream(InputStream in) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(in);
		// The filter is set before any readObject, so a class outside the daldanor and java
		// packages is rejected by the trailing "!*".
		ois.setObjectInputFilter(FILTRO_RESPOSTA);
		return ois;
	}

	/**
	 * Cria conexao
	 * 
	 * @param parametros
	 * @param boundary
	 * @param objectJava
	 * @return
	 */
	private HttpURLConnection criarConexao(DaldanorConexao.Parametros parametros, String boundary, boolean objectJava) {
		try {
			URL url = new URL(hostName + "/DaldanorPdvServer/" + parametros.getActionWebService() + ((StringUtil.nullOrEmpty(parametros.getService(), parametros.getMethod())) ? ""
					: "/" + parametros.getService() + "/" + parametros.getMethod()));

			HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			conexao.setDoInput(true);
			conexao.setUseCaches(false);
			conexao.setConnectTimeout(10000);
			conexao.setReadTimeout(10000);
			conexao.setRequestProperty("authorization", parametros.getToken());
			// enviaRequisicao sets this header only when there is no upload file, the same case in
			// which it reads the reply as a Java object. invokeDownload never sets it.
			if (objectJava) {
				conexao.setRequestProperty("transactiontype", "java");
			}
			conexao.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			return conexao;

		} catch (IOException e) {
			// A setup failure reports the network as down and throws, so callers get an exception
			// instead of a result object.
			if (statusRede != null) {
				statusRede.accept(false);
			}
			DaldanorLogger.logDebugger(TagPdv.CONEXAO_SERVER, "Erro :" + e.getMessage());
			throw new UserException("Problema ao conectar ao servidor");
		}
	}

	/**
	 * Executa requisicao
	 * 
	 * @param parametros
	 * @return
	 */
	private ResponseResult enviaRequisicao(DaldanorConexao.Parametros parametros) {

		// The same boundary string must appear in the Content-Type header and in every part
		// delimiter, which is why it is passed to both criarConexao and montaParametro.
		String boundary = "===" + System.currentTimeMillis() + "===";

		final HttpURLConnection conexao = criarConexao(parametros, boundary, parametros.getUploadFile() == null);
		// Chunked mode lets the body be streamed without knowing its total length first.
		conexao.setChunkedStreamingMode(4096);
		ResponseResult objetoRequest = null;
		Object[] parametrosUploadFile = null;

		try (OutputStream request = conexao.getOutputStream()) {

			if (parametros.getUploadFile() != null) {
				// getParametros is a flat array: name, value, name, value. An array of 4 entries
				// therefore holds 2 values, and an even length is assumed.
				parametrosUploadFile = new Object[parametros.getParametros().length / 2];
			}

			for (int i = 0; i < parametros.getParametros().length; i += 2) {
				try {
					if (parametros.getUploadFile() == null) {
						this.montaParametro(request, boundary, String.valueOf(parametros.getParametros()[i]), Utils.serialize(parametros.getParametros()[i + 1]));
					} else {
						// For even i, i - i / 2 equals i / 2. So i = 4 stores the third value at
						// index 2, and the names are not sent in upload mode.
						parametrosUploadFile[i - i / 2] = parametros.getParametros()[i + 1];
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					throw e1;
				}
			}

			if (parametros.getUploadFile() != null) {
				// All values travel together as one JSON array in the "methodParams" part.
				montaParametro(request, boundary, "methodParams", DaldanorGson.getGson().toJson(parametrosUploadFile).getBytes(StandardCharsets.UTF_8));
			}

			request.write(crlf.getBytes());
			request.flush();

			if (parametros.getUploadFile() != null) {

				String fileName = parametros.getUploadFile().getName();

				request.write(("--" + boundary).getBytes());
				request.write(crlf.getBytes());
				// The file part is named "File." plus the file name, and its content type is
				// guessed from the extension.
				request.write(("Content-Disposition: form-data; name=\"" + "File." + fileName + "\"; filename=\"" + fileName + "\"").getBytes());
				request.write(crlf.getBytes());
				request.write(("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).getBytes());
				request.write(crlf.getBytes());
				request.write("Content-Transfer-Encoding: binary".getBytes());
				request.write(crlf.getBytes());
				request.write(crlf.getBytes());
				request.flush();

				try (FileInputStream inputStream = new FileInputStream(parametros.getUploadFile())) {
					byte[] buffer = new byte[4096];
					int bytesRead = -1;

					int maxBufferSize = 1024 * 4;
					// Chunk sizes come from available(), capped at 4096. The loop ends when read
					// returns 0 or -1.
					int bytesAvailable = inputStream.available();
					int bufferSize = Math.min(bytesAvailable, maxBufferSize);
					buffer = new byte[bufferSize];
					bytesRead = inputStream.read(buffer, 0, bufferSize);
					while (bytesRead > 0) {
						request.write(buffer, 0, bufferSize);
						bytesAvailable = inputStream.available();
						bufferSize = Math.min(bytesAvailable, maxBufferSize);
						bytesRead = inputStream.read(buffer, 0, bufferSize);
					}
					request.flush();
					request.write(crlf.getBytes());

					request.flush();
					request.write(crlf.getBytes());

					request.flush();
				}
			}

			// The "--boundary--" delimiter ends the multipart body, and closing the stream
			// finishes the request before the response is read.
			request.write(("--" + boundary + "--").getBytes());
			request.write(crlf.getBytes());
			request.close();

			conexao.connect();
			final int status = conexao.getResponseCode();

			// Only 200 and 201 are treated as success here.
			if (status == HttpURLConnection.HTTP_CREATED || (status == HttpURLConnection.HTTP_OK)) {
				try {
					if (parametros.getUploadFile() == null) {
						// The reply is read in the same form the request used: a filtered Java
						// object without an upload file, or JSON with one.
						objetoRequest = (ResponseResult) novoObjectInputStream(conexao.getInputStream()).readObject();
					} else {
						try (BufferedReader reader = new BufferedReader(new InputStreamReader(conexao.getInputStream()))) {
							StringBuilder response = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								response.append(line);
							}
							objetoRequest = DaldanorGson.getGson().fromJson(response.toString(), ResponseJsonResult.class);
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// Any failure reading or casting a successful reply becomes a failed result
					// instead of propagating.
					objetoRequest = tratarErroConexao(new ExceptionHandler().processException(new ApplicationException(e1)));
				}
			} else {
				try {
					InputStream erro = conexao.getErrorStream();
					if (erro == null) {
						// With no error body, the failed result carries only the status code.
						objetoRequest = tratarErroConexao(new ExceptionHandler().processException(new ApplicationException("Erro no servidor: " + status)));
					} else {
						ObjectInputStream ois = novoObjectInputStream(erro);
						objetoRequest = (ResponseResult) ois.readObject();
					}
				} catch (StreamCorruptedException e1) {
					final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conexao.getErrorStream()));
					StringBuilder responseString = new StringBuilder();
					String line;
					while ((line = bufferedReader.readLine()) != null) {
						responseString.append(line);
					}
					bufferedReader.close();
					objetoRequest = tratarErroConexao(new ExceptionHandler().processException(new ApplicationException(responseString.toString())));
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
					objetoRequest = tratarErroConexao(new ExceptionHandler().processException(new ApplicationException(e1)));
				}
			}

			conexao.disconnect();

			// Any HTTP reply, including an error status, reports the network as up. Exceptions
			// from the consumer are swallowed.
			try {
				if (statusRede != null) {
					statusRede.accept(true);
				}
			} catch (Exception e1) {
				e1.getSuppressed();
			}

		} catch (IOException e2) {
			try {
				if (statusRede != null) {
					statusRede.accept(false);
				}
			} catch (Exception e1) {
				e1.getSuppressed();
			}
			// Only I/O failures reach this point, and they report the network as down.
			objetoRequest = tratarErroConexao(new ExceptionHandler().processException(e2));
		}

		// A failure caused by AbortException is rethrown as a new AbortException carrying the same
		// message, instead of being returned.
		if (!objetoRequest.isProcessOk() && objetoRequest.getProcessedException().getCause() instanceof AbortException) {
			throw new AbortException(objetoRequest.getProcessedException().getCause().getMessage());
		}

		return objetoRequest;
	}

	/**
	 * Baixa Arquivo do servidor
	 * 
	 * @param parametros
	 * @param arquivoDownload
	 * @return
	 */
	@Override
	public ResponseResult invokeDownload(DaldanorConexao.Parametros parametros, File arquivoDownload) {
		String boundary = "===" + System.currentTimeMillis() + "===";
		final HttpURLConnection conexao = criarConexao(parametros, boundary, false);
		conexao.setChunkedStreamingMode(4096);

		ResponseResult objetoRequest = null;

		for (int i = 0; i < parametros.getParametros().length; i += 2) {
			conexao.setRequestProperty(String.valueOf(parametros.getParametros()[i]), String.valueOf(parametros.getParametros()[i + 1]));
		}
		try (OutputStream request = conexao.getOutputStream()) {
			request.close();
			conexao.connect();
			int status = conexao.getResponseCode();

			if (status == HttpURLConnection.HTTP_CREATED || (status == HttpURLConnection.HTTP_OK)) {
				try (BufferedInputStream inputStream = new BufferedInputStream(conexao.getInputStream())) {

					try (FileOutputStream fileOutputStream = new FileOutputStream(arquivoDownload)) {
						byte dataBuffer[] = new byte[1024 * 4];
						int bytesRead;
						while ((bytesRead = inputStream.read(dataBuffer, 0, 1024)) != -1) {
							fileOutputStream.write(dataBuffer, 0, bytesRead);
						}
						fileOutputStream.flush();
						objetoRequest = new ResponseObjectResult();
						objetoRequest.setProcessOk(true);
					}
				}

			} else {
				InputStream in = conexao.getErrorStream();
				// With no error body, the input stream is tried. For an error status this normally
				// throws IOException, which the catch below turns into a failed result.
				if (in == null) {
					in = conexao.getInputStream();
				}
				ObjectInputStream ois = novoObjectInputStream(in);
				Object object = ois.readObject();
				ois.close();

				// A Throwable reply is wrapped directly. Any other object is cast to String and
				// used as the message.
				if (object instanceof Throwable) {
					objetoRequest = tratarErroConexao(new ExceptionHandler().processException((Throwable) object));
				} else {
					objetoRequest = tratarErroConexao(new ExceptionHandler().processException(new ApplicationException((String) object)));
				}
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			DaldanorLogger.error(e);
			objetoRequest = tratarErroConexao(new ExceptionHandler().processException(e));
		} finally {
			try {
				// Disconnect runs on every path, and a RuntimeException from it is only logged.
				conexao.disconnect();
			} catch (RuntimeException e) {
				e.printStackTrace();
				DaldanorLogger.error(e);
			}
		}
		return objetoRequest;
	}

	/**
	 * Trata erro de conexao
	 * 
	 * @param exception
	 * @return
	 */
	private ResponseResult tratarErroConexao(ProcessedException exception) {
		// Every failure path builds its result here, with processOk false and the processed
		// exception attached.
		ResponseObjectResult objetoRequest = new ResponseObjectResult();
		objetoRequest.setProcessOk(false);
		objetoRequest.setProcessedException(exception);
		return objetoRequest;
	}

	/**
	 * Monta parametro que sera passado ao servidor
	 * 
	 * @param request
	 * @param boundary
	 * @param nome
	 * @param valor
	 * @throws IOException
	 */
	private void montaParametro(OutputStream request, String boundary, String nome, byte[] valor) throws IOException {
		request.write(("--" + boundary).getBytes());
		request.write(crlf.getBytes());
		request.write(("Content-Disposition: form-data; name=\"" + nome + "\"").getBytes());
		request.write(crlf.getBytes());
		request.write(("Content-Type: text/plain; charset=UTF-8").getBytes());
		request.write(crlf.getBytes());
		request.write(crlf.getBytes());
		request.write(valor);
		request.write(crlf.getBytes());
		request.flush();
	}

	/**
	 * Retorna objeto de resposta do serviço remoto
	 */
	@Override
	public ResponseResult invokeRemoteToResult(Parametros parametros) {
		return enviaRequisicao(parametros);
	}

	/**
	 * Realiza uma requisao ao servidor remoto, via web service
	 * 
	 * @param parametros
	 */
	@Override
	public void invokeRemote(DaldanorConexao.Parametros parametros, CallBack callback) {
		// Inside the job, locking the class object means two invokeRemote calls never send at the
		// same time. The callback receives the result and may be null.
		Jobs.run(() -> {
			synchronized (getClass()) {
				ResponseResult result = enviaRequisicao(parametros);
				if (callback != null) {
					callback.executaDepois(result);
				}
			}
		});
	}

	@Override
	public void setStatusRede(Utils.Consumer<Boolean> statusRede) {
		this.statusRede = statusRede;
	}

}
