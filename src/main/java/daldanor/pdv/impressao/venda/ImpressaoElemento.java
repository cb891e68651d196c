/*
 * Prints, for each print sector, a ticket that lists only the composition elements of a sale's
 * items. imprimir gets the sectors from the argument or from the sale and opens their devices
 * through SetorImpressaoService. For each sector it points the inherited printer fields and
 * PdvDaldanor at that sector's device, then calls the header, body and footer helpers.
 * imprimeCorpo groups the sector's elements by sale item and ends with imprimeDestaque, which
 * prints the sale number or the order/comanda numbers in large bold text. Failures are caught per
 * sector, kept in the service's error list, and reported through Impressoes after the devices are
 * closed.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.Utils;
import daldanor.controller.TipoWorkCookie;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Loja;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.entidades.VendaPedido;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.Impressao;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.service.ConfigService;
import daldanor.service.SetorImpressaoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImpressaoElemento extends Impressao {

    /**
     * Imprime apenas os Itens de Elementos da venda de acordo com o setorImpressao
     *
     * @param venda, setoresImpressoes
     */
    public void imprimir(Venda venda, List<SetorImpressao> setoresImpressoes) {
        SetorImpressaoService service = SetorImpressaoService.getInstance();
        PdvDaldanor pdvDaldanor = PdvDaldanor.get();
        Loja loja = pdvDaldanor.getPdv().getLoja();

        // An empty or null argument falls back to the sectors derived from the sale. If that is
        // empty too, the method only logs and still goes on to device setup and the loop with that
        // result.
        if (Utils.nullOrEmpty(setoresImpressoes)) {
            setoresImpressoes = SetorImpressaoService.getSetoresImpressoes(venda);
            if (Utils.nullOrEmpty(setoresImpressoes)) {
                DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Não foi encontrado nenhum setor de impressão para realizar a impressão de Elementos");
            }
        }

        // The list returned by the service replaces the one received, and only its sectors are
        // printed.
        setoresImpressoes =  service.iniciaDispositivosImpressao(setoresImpressoes);
        // Saved so the finally block can put back the device that was active before this method
        // ran.
        DispositivoImpressao dispositivoAnterior = pdvDaldanor.getDispositivoImpressao();
        for (SetorImpressao setorImpressao : setoresImpressoes) {
            // The helper methods read these inherited fields, so they must be filled from this
            // sector's device before any printing call.
            dispositivoImpressao = service.getDispositivo(setorImpressao);

            daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
            qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
            qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
            // Each sector prints through its own device, set both on this object and in PdvDaldanor.
            // The finally block clears these fields and restores the previous device even when
            // printing fails.
            pdvDaldanor.setDispositivoImpressao(dispositivoImpressao);


            // Only the elements that belong to this sector are printed on its ticket.
            List<VendaItemElemento> elementos = SetorImpressaoService.getVendaItemElementosPorSetor(venda, setorImpressao);

            try {
                imprimeCabecalho(loja);
                imprimeCorpo(venda, elementos);
                daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
                imprimeRodaPe(venda);
                daldanorImpressao.ativaCorte();
                daldanorImpressao.avancaLinha();
                // Runs last for each sector, after the cut and the line advance have been
                // requested.
                daldanorImpressao.imprimir();
                // On success the sector leaves the service's error list, so a sector that failed
                // before is cleared once it prints.
                service.removeSetorComErro(setorImpressao);
            } catch (Exception e) {
                DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Problema ao imprimir Elementos na venda + "+ venda.getCoo() + " Setor de Impressão: "+ setorImpressao.getDescricao());
                DaldanorLogger.error(e);
                // A failure is only recorded, and the loop goes on to the next sector.
                service.adicionaSetorComErro(setorImpressao);
            } finally {
                dispositivoImpressao = null;
                daldanorImpressao = null;
                qtdeCaracterFonte1 = 0;
                qtdeCaracterFonte2 = 0;
                pdvDaldanor.setDispositivoImpressao(dispositivoAnterior);
            }
        }
        // Devices are closed once, after every sector has been tried.
        service.encerraDispositivosImpressao();

        // Any sector left in the service's error list flags the global print state as failed.
        if (!Utils.nullOrEmpty(service.getSetoresComErro())){
            Impressoes.setImpressaoComErro(true);
        }
    }

    /**
     * Groups the elements by sale item id. For each item it prints "qty x principal description"
     * in double size, then its other elements indented by one space, then a separator. The
     * consumption choice and the highlight come after the items. HashMap iteration means items do
     * not necessarily come out in sale order.
     */
    private void imprimeCorpo(Venda venda, List<VendaItemElemento> vendaItemElementos) {
        Map<Long,  List<VendaItemElemento>> itens = new HashMap<>();
        VendaItemDao vendaItemDao = Dao.getDaoMov(VendaItemDao.class);

        for (VendaItemElemento vie : vendaItemElementos){
            Long vendaItemId = vie.getVendaItem().getId();
            // getOrDefault returns the existing list or a new one. Either way the element is
            // appended and the list is stored under the id.
            List<VendaItemElemento> elementos = itens.getOrDefault(vendaItemId, new ArrayList<>());
            elementos.add(vie);
            if (itens.containsKey(vendaItemId)){
               itens.replace(vendaItemId, elementos);
            }else{
                itens.put(vendaItemId, elementos);
            }
        }
        // percorre os itens com elementos
        for (Map.Entry<Long, List<VendaItemElemento>> entry : itens.entrySet()) {
            // The item is loaded by id through the movement DAO to get its quantity and its
            // principal element.
            VendaItem vendaItem = vendaItemDao.find(entry.getKey());
            // The (int) cast prints a whole quantity, so 2.5 would print as "2 x ...".
            String vi = (int) vendaItem.getQtde() + " x " + vendaItem.getElementoPrincipal().getDescricao();
            daldanorImpressao.imprimeTexto(vi, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.DOBRA_TAMANHO, DaldanorImpressao.Alinhamento.ESQUERDA);
            //percorre os elementos deste item.
            for (VendaItemElemento vendaItemElemento : entry.getValue()) {
                //não imprime o Principal
                if (vendaItemElemento.getElementoId() == vendaItem.getElementoPrincipalId()) {
                    continue;
                }
                // Element lines start with a space to sit under the item line. The element
                // quantity is printed as returned, without the int cast.
                String ve = " " + vendaItemElemento.getQtde() + " x " + vendaItemElemento.getElemento().getDescricao();
                daldanorImpressao.imprimeTexto(ve, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.DOBRA_TAMANHO, DaldanorImpressao.Alinhamento.ESQUERDA);
            }

            daldanorImpressao.imprimeLinhaSeparador(DaldanorImpressao.Fonte.FONTE1, DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.NORMAL);
        }
        // A stored value of 1 means eating in the store, and any other value means take-away. With
        // no value stored, the line is left out.
        Integer opcaoInformada = PdvDaldanor.get().getWorkCookieValorInt(TipoWorkCookie.LANCHONETE_PERGUNTA_CONSUMO);
        if (opcaoInformada != null) {
            daldanorImpressao.imprimeTexto("Consumo: " + (opcaoInformada == 1 ? "Comer no local" : "Levar para viagem"), DaldanorImpressao.Fonte.FONTE2,
                DaldanorImpressao.Estilo.NORMAL, DaldanorImpressao.Tamanho.DOBRA_TAMANHO, DaldanorImpressao.Alinhamento.ESQUERDA);
        }

        imprimeDestaque(venda);
    }

    /**
     * Prints the sale COO when the sale has no orders, and otherwise the order/comanda numbers,
     * centred in bold double size. Double size halves the line, so qtdeCaracterFonte2/2 is used as
     * the width limit.
     */
    private void imprimeDestaque(Venda venda) {
        // A configured prefix wins, even an empty one. Only null falls back to a default chosen by
        // whether the sale has orders.
        String prefixo = ConfigService.getInstance().asString(Configs.SELF_IMPRESSAO_DESTAQUE_CUPOM_PREFIXO);
        if (prefixo == null) {
        	prefixo = Utils.nullOrEmpty(venda.getPedidos()) ?"Número da venda" : "Pedido(s) / Comanda(s)";
        }
        prefixo = prefixo + ": ";

        if (Utils.nullOrEmpty(venda.getPedidos())) {
        	String msgVenda = prefixo + venda.getCoo();
            // With qtdeCaracterFonte2 = 32 the limit is 16, and "Número da venda: " already has 17
            // characters. So the prefix goes on its own line and the COO on the next.
            if (msgVenda.length() > qtdeCaracterFonte2/2) {
            	daldanorImpressao.imprimeTexto(prefixo, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.DOBRA_TAMANHO, DaldanorImpressao.Alinhamento.CENTRO);
            	msgVenda = String.valueOf(venda.getCoo());
            }
            daldanorImpressao.imprimeTexto(msgVenda, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.DOBRA_TAMANHO, DaldanorImpressao.Alinhamento.CENTRO);
        } else {
        	String msgPedido = prefixo;
        	int aux = 0;
        	for (VendaPedido pedido : venda.getPedidos()) {
        		aux++;
	        	// Checks whether the next number, plus 2 for ", " when it is not first on the
	        	// line, would pass half the width. With a limit of 24, "Pedido(s) / Comanda(s): "
	        	// is 24 characters, so adding "15" gives 26. The prefix then prints alone and "15"
	        	// starts the next line.
	        	if ((msgPedido.length() + (aux > 1 ? 2 : 0) + String.valueOf(pedido.getPedidoComanda()).length()) > (qtdeCaracterFonte2/2) ) {
	        		daldanorImpressao.imprimeTexto(msgPedido, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.DOBRA_TAMANHO, DaldanorImpressao.Alinhamento.CENTRO);
	        		msgPedido = "";
	        		// Resetting to 1 makes the next number open the new line without a leading
	        		// comma.
	        		aux = 1;
	        	}
	        	msgPedido = msgPedido + (aux > 1 ? ", ":"") + pedido.getPedidoComanda();
        	}
        	// Prints what is left, which always holds at least the last number.
        	daldanorImpressao.imprimeTexto(msgPedido, DaldanorImpressao.Fonte.FONTE2, DaldanorImpressao.Estilo.NEGRITO, DaldanorImpressao.Tamanho.DOBRA_TAMANHO, DaldanorImpressao.Alinhamento.CENTRO);
        }
    }

}
