package daldanor.pdv;

import daldanor.common.process.ResponseResult;
import daldanor.common.utils.Utils;

import java.io.File;

/**
 * Contract for calling remote services: a blocking call returning a ResponseResult, a call that
 * downloads into a file, an asynchronous call that reports through CallBack, and a hook that
 * receives network status changes. Parametros bundles the service, action, method, token,
 * arguments and an optional upload file.
 */
public interface DaldanorConexao
{
	ResponseResult invokeRemoteToResult( Parametros parametros );

	ResponseResult invokeDownload( Parametros parametros, File file );

	void invokeRemote( Parametros parametros, CallBack callback );

	void setStatusRede( Utils.Consumer<Boolean> consumer );

	public static class Parametros
	{
		private String service;
		private String actionWebService;
		private String method;
		private String token;
		private Object[] parametros;
		private File uploadFile;

		public Parametros( String service, String actionWebService,
			String method, String token, Object... parametros )
		{
			this.service = service;
			this.actionWebService = actionWebService;
			this.method = method;
			this.token = token;
			this.parametros = parametros;
		}

		/**
		 * A File in fifth position always selects this constructor, because File is more specific
		 * than Object. It goes to uploadFile and never into parametros.
		 */
		public Parametros( String service, String actionWebService,
			String method, String token, File file, Object... parametros )
		{
			this.service = service;
			this.actionWebService = actionWebService;
			this.method = method;
			this.token = token;
			this.parametros = parametros;
			uploadFile = file;
		}

		public String getService()
		{
			return service;
		}

		public String getActionWebService()
		{
			return actionWebService;
		}

		public String getMethod()
		{
			return method;
		}

		public String getToken()
		{
			return token;
		}

		/**
		 * Returns the stored varargs array itself, which is empty when the constructor got no
		 * extra arguments.
		 */
		public Object[] getParametros()
		{
			return parametros;
		}

		public File getUploadFile()
		{
			return uploadFile;
		}
	}

	public interface CallBack
	{
		public void executaDepois( ResponseResult resultado );
	}

}
