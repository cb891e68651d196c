/*
 * Enumerates the service types that can be configured, each carrying a numeric code, a display
 * text, the class holding that service's settings and whether those settings differ per store. The
 * code is what gets persisted, and fromCodigo turns a stored code back into a constant. isCrm,
 * isTef and isWorkFlow group constants by fixed lists. getMetadataField takes a constant or a
 * settings class, finds the fields annotated with MetadataField and turns each annotation's
 * members into a JSON object, giving callers a JSON description of that service's settings.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.EnumPersistente;
import daldanor.common.persistance.MetadataField;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.Reflections;
import daldanor.common.utils.Utils;
import daldanor.integracao.crm.configs.ConfigServicoCrmAberto;
import daldanor.integracao.crm.configs.ConfigServicoCrmBnex;
import daldanor.integracao.crm.configs.ConfigServicoCrmCresceVenda;
import daldanor.integracao.crm.configs.ConfigServicoCrmIntellisys;
import daldanor.integracao.crm.configs.ConfigServicoCrmMarka;
import daldanor.integracao.crm.configs.ConfigServicoCrmMercaFacil;
import daldanor.integracao.crm.configs.ConfigServicoCrmPetCamp;
import daldanor.integracao.crm.configs.ConfigServicoCrmPropz;
import daldanor.integracao.crm.configs.ConfigServicoCrmSitef;
import daldanor.integracao.crm.configs.ConfigServicoCrmVortice;
import daldanor.integracao.retag.ConfigServicoRetag;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Todo serviço novo que vier os campos abaixo precisam ser preenchidos:
 * <p>
 * 1. Preencher o código: Especificar o código do serviço.
 * 2. Ordenar: Jogar o código do serviço em ordem crescente
 * 3. Nome do serviço: Especificar o nome do serviço.
 * 4. Nome do arquivo: Nome da classe que conterá as configurações deste serviço.
 * 5. Por loja: Informar se as configurações deste serviço são distintas por loja.
 */

public enum TipoServico implements EnumPersistente {
    /**
     * Codes rise in declaration order but skip 24, so fromCodigo(24) returns null.
     * INT_ERP_DALDANOR and INT_ERP_FRENTE share one settings class and therefore yield the same
     * metadata.
     */
    RETAG(1, "Retag", ConfigServicoRetag.class, true),
    WORKFLOW(2, "Workflow", ConfigServicoWorkFlow.class, true),
    CRM_CRESCE_VENDAS(3, "CRM Cresce Vendas", ConfigServicoCrmCresceVenda.class, true),
    CRM_MARKA(4, "CRM MarKa", ConfigServicoCrmMarka.class, true),
    CRM_PROPZ(5, "CRM Propz", ConfigServicoCrmPropz.class, true),
    CRM_SITEF(6, "CRM Software Express(Sitef)", ConfigServicoCrmSitef.class, true),
    SEG_TOP_SISTEMAS(7, "Segurança - Top Sistemas", ConfigServicoSeguranca.class, true),
    INT_ERP_DALDANOR(8, "Integração ERP Daldanor", ConfigServicoIntErp.class, false),
    INT_ERP_FRENTE(9, "Integração servidor KW", ConfigServicoIntErp.class, false),
    TERMINAL_CONSULTA(10, "Terminal de consulta", ConfigServicoTerminalConsulta.class, true),
    SITEF(11, "TEF Software Express(Sitef)", ConfigServicoSitef.class, true),
    CRM_MERCA_FACIL(12, "CRM MercaFacil", ConfigServicoCrmMercaFacil.class, true),
    CANCELA_FACTOYSI(13, "Cancela para estacionamento (FactorySI)", ConfigServicoCancelaFactorySI.class, true),
    INT_PEDIDO(14, "Integração de Pedidos", ConfigServicoPedido.class, false),
    CRM_INTELLISYS(15, "CRM Intellisys", ConfigServicoCrmIntellisys.class, true),
    CUPOM_VERDE(16, "Cupom Verde", ConfigServicoCupomVerde.class, true),
    CRM_ABERTO(17, "CRM Aberto", ConfigServicoCrmAberto.class, true),
    SUPER_C(18, "Super C", ConfigSuperC.class, true),
    CANCELA_LINK(19, "Cancela para estacionamento (LINK)", ConfigServicoCancelaLink.class, true),
    LETMEIN(20, "Controle de acesso Letmein", ConfigServicoLetmein.class, true),
    ARIUSINTEGRADOR(21, "Daldanor Integrador", ConfigServicoDaldanorIntegrador.class, true),
    CRM_VORTICE(22, "CRM Vortice(idEver)", ConfigServicoCrmVortice.class, true),
    /**
     * PLUGIN is the only constant with no settings class, so getClasse returns null for it.
     */
    PLUGIN(23, "Plugin", null, false),
    VOLTE_SEMPRE(25, "Volte Sempre", ConfigServicoVolteSempre.class, true),
    SERVICO_ENTREGA(26, "Serviço de entrega", ConfigServicoEntrega.class, true),
    TEF_GETNET(27, "TEF GetNet", ConfigServicoGetnet.class, true),
    TEF_CIELO(28, "TEF Cielo", ConfigServicoCielo.class, true),
    CRM_BNEX(29, "CRM Bnex", ConfigServicoCrmBnex.class, true),
    INT_API(30, "API de Integração", ConfigServicoIntApi.class, false),
    TEF_SAFRA(31, "TEF Safra", ConfigServicoTefSafra.class, true),
    CRM_PET_CAMP(32, "CRM PetCamp", ConfigServicoCrmPetCamp.class, true)
    ;

    /**
     * Groups the integration types; together with PLUGIN these are exactly the constants whose
     * porLoja is false.
     */
    public static final TipoServico[] SERVICOS_INT_ERP = new TipoServico[]
            {INT_ERP_DALDANOR, INT_ERP_FRENTE, INT_PEDIDO, INT_API};

    private int codigo;
    private String descricao;
    /**
     * Settings class whose MetadataField-annotated fields getMetadataField reads; null for PLUGIN.
     */
    private Class<?> clazz;

    /**
     * Define se as configurações deste serviço são distintas por loja ou não.
     */
    private boolean porLoja;

    /**
     * The type parameter only constrains the argument; it is not kept, and clazz is stored as
     * Class<?>.
     */
    private <T> TipoServico(int codigo, String descricao, Class<T> clazz, boolean porLoja) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.clazz = clazz;
        this.porLoja = porLoja;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * The cast is unchecked: the caller's target type decides T, so assigning the result to
     * anything but a Class reference fails at the call site with ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T> T getClasse() {
        return (T) clazz;
    }

    public boolean isPorLoja() {
        return porLoja;
    }

    /**
     * Membership in a fixed list; CRM_SITEF is not listed, so this returns false for it.
     */
    public boolean isCrm() {
        return Utils.in(this, new Object[]{CRM_CRESCE_VENDAS, CRM_MARKA, CRM_PROPZ, CRM_MERCA_FACIL, CRM_INTELLISYS, CRM_ABERTO,
                CRM_VORTICE, CRM_BNEX, CRM_PET_CAMP});
    }

    public boolean isTef() {
        return Utils.in(this, new Object[]{TEF_CIELO, TEF_GETNET, TEF_SAFRA, SITEF});
    }

    /**
     * Adds a comma before every code but the first, in declaration order, so SITEF(11),
     * TEF_GETNET(27), TEF_CIELO(28) and TEF_SAFRA(31) give "11,27,28,31". The list here and the
     * one in isTef hold the same four constants.
     */
    public static String getCodigoTef() {
        String retorno = "";
        for (TipoServico tipoServico : values()) {
            if (Utils.in(tipoServico, new Object[]{TEF_CIELO, SITEF, TEF_GETNET, TEF_SAFRA})) {
                if (!retorno.isEmpty()) {
                    retorno +=(",");
                }
                retorno += tipoServico.codigo;
            }
        }
        return retorno;
    }

    /**
     * True for every constant isCrm accepts plus four others; TEF and integration types give
     * false.
     */
    public boolean isWorkFlow() {
        return isCrm() || Utils.in(this, new Object[]{WORKFLOW, RETAG, SEG_TOP_SISTEMAS, SUPER_C});
    }

    /**
     * Linear scan over values(); an unknown code yields null rather than an exception, so callers
     * must check.
     */
    public static TipoServico fromCodigo(int codigo) {
        for (TipoServico e : values()) {
            if (e.getCodigo() == codigo) {
                return e;
            }
        }
        return null;
    }

    public static JsonArray getMetadataField(TipoServico tipoServico) {
        Class<?> clazz = tipoServico.getClasse();
        return getMetadataField(clazz);
    }

    /**
     * Only the direct superclass's declared fields are added, ahead of the class's own, so
     * annotated fields two or more levels up are not reported. Each annotated field yields one
     * JSON object of the annotation's members plus fieldName, e.g. an annotated field porta ends
     * with "fieldName":"porta". Unannotated fields are skipped, and the JDK does not promise an
     * order for getDeclaredFields.
     */
    public static JsonArray getMetadataField(Class<?> clazz) {
        JsonArray ret = new JsonArray();
        List<Field> campos = new ArrayList<>();
        if (clazz.getSuperclass() != null) {
            campos.addAll(Arrays.asList(clazz.getSuperclass().getDeclaredFields()));
        }
        campos.addAll(Arrays.asList(clazz.getDeclaredFields()));
        for (Field campo : campos) {
            MetadataField metadataField = campo.getAnnotation(MetadataField.class);
            if (metadataField != null) {
                JsonObject retorno = metadataFieldToJson(metadataField);
                retorno.addProperty("fieldName", campo.getName());
                ret.add(retorno);
            }
        }

        return ret;
    }

    /**
     * Runtime annotation instances are JDK proxies, so the handler's memberValues map supplies the
     * member names; each value is then fetched through Reflections.getValue and written with a
     * JSON type chosen by its Java type.
     */
    private static JsonObject metadataFieldToJson(Annotation metadataField) {

        JsonObject retorno = new JsonObject();
        InvocationHandler invocationHandler = Proxy.getInvocationHandler(metadataField);

        try {
            // Lê os atributos da anotação diretamente do handler do proxy
            Field f = invocationHandler.getClass().getDeclaredField("memberValues");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Object> memberValues = (Map<String, Object>) f.get(invocationHandler);
            for (Map.Entry<String, Object> item : memberValues.entrySet()) {
                Object valor = Reflections.getValue(metadataField, item.getKey());
                // Integer and Double stay JSON numbers, Boolean a JSON boolean and DataType its
                // toString text; a nested annotation recurses into a nested object.
                if (valor instanceof String) {
                    retorno.addProperty(item.getKey(), (String) valor);
                } else if (valor instanceof Integer || valor instanceof Double) {
                    retorno.addProperty(item.getKey(), (Number) valor);
                } else if (valor instanceof Boolean) {
                    retorno.addProperty(item.getKey(), (Boolean) valor);
                } else if (valor instanceof MetadataField.DataType) {
                    retorno.addProperty(item.getKey(), valor.toString());
                } else if (valor instanceof Annotation) {
                    retorno.add(item.getKey(), metadataFieldToJson((Annotation) valor));
                } else {
                    // Any other type (Long, Float, arrays, enums other than DataType) is
                    // serialized with DaldanorGson and stored as a JSON string property. An array
                    // therefore arrives as text, not as a JSON array.
                    retorno.addProperty(item.getKey(), DaldanorGson.getGson().toJson(valor));
                }
            }

        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
            // A reflection failure is only printed; the object comes back with whatever members
            // were added before it, possibly none.
            e1.printStackTrace();
        }

        return retorno;

    }
}
