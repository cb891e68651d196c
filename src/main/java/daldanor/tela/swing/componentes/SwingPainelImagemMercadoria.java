package daldanor.tela.swing.componentes;

import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.StringUtil;
import daldanor.entidades.Mercadoria;
import daldanor.tela.Componente;
import daldanor.tela.ImagemMercadoria;
import daldanor.tela.swing.customizados.componentes.DaldanorImagem;
import daldanor.tela.swing.customizados.componentes.DaldanorPainel;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;

import javax.swing.border.EmptyBorder;

/**
 * Panel that shows the current merchandise's image.
 */
public class SwingPainelImagemMercadoria extends ImagemMercadoria {

	private DaldanorPainel painelPrincipal;
	private DaldanorImagem imagemMercadoria;

	public SwingPainelImagemMercadoria(Componente pai, String json) {
		super(pai, json);
	}

	@Override
	protected void criaComponente(String json) {
		JsonObject propriedades = DaldanorGson.getGson().fromJson(json,
				JsonObject.class);
		imagemMercadoria = new DaldanorImagem(propriedades);

		// The same properties configure both the image and the panel. The image fills the center
		// inside a 5 px empty border.
		painelPrincipal = new DaldanorPainel(propriedades);
		painelPrincipal.setLayout(new BorderLayout(0, 0));
		painelPrincipal.setBorder(new EmptyBorder(5, 5, 5, 5));
		painelPrincipal.add(imagemMercadoria, BorderLayout.CENTER);
	}

	@Override
	public DaldanorPainel getComponenteVisual() {
		return painelPrincipal;
	}

	@Override
	public void setMercadoria(Mercadoria mercadoria) {
		// A null merchandise clears the image. Otherwise the merchandise's image string is decoded
		// from Base64.
		imagemMercadoria.setImagem(mercadoria == null ? null : StringUtil
				.base64toByte(mercadoria.getImagem()));
		imagemMercadoria.repaint();
	}
}
