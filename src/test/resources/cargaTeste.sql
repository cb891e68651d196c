-- Carga de tabelas dos testes (BancoTeste): a loja 1 com o PDV 1, seus dispositivos e finalizadoras,
-- duas tabelas de preço, duas mercadorias e dois usuários com seus grupos.
insert into loja (id, codigo, sigla, nomeFantasia, cnpj, uf) values (1, 1, 'CENTRO', 'Loja Centro', '12345678000195', 26);
insert into pdv (id, codigo, lojaId, ativo, tipo) values (1, 1, 1, 1, 1);
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo) values (1, 1, 1, 'Impressora', 1);
insert into pdvdispositivo (id, pdvId, tipo, descricao, ativo) values (2, 1, 2, 'Gaveta', 0);
insert into finalizadora (id, codigo, tipo, descricao, liberadaEmOperacoesVenda, abreGaveta) values (1, 1, 1, 'Dinheiro', 1, 1);
insert into finalizadora (id, codigo, tipo, descricao, liberadaEmOperacoesVenda, utilizaTEF) values (2, 3, 2, 'Cartão de crédito', 1, 0);
insert into finalizadora (id, codigo, tipo, descricao, liberadaEmOperacoesVenda) values (3, 2, 12, 'Contra-vale', 0);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (1, 1, 2);
insert into pdvfinalizadora (id, pdvId, finalizadoraId) values (2, 1, 1);
insert into tabelapreco (id, codigo, descricao) values (1, 1, 'Varejo');
insert into tabelapreco (id, codigo, descricao) values (2, 2, 'Atacado');
insert into unidademedida (id, descricao, fracionada, siglaFiscal) values (1, 'Unidade', 0, 'UN');
insert into mercadoria (id, tipo, codigo, codigoIntegracao, descricao, descricaoReduzida, ativo, unidadeMedidaId)
	values (1, 1, '7891000100103', '1001', 'Arroz tipo 1 5kg', 'ARROZ 5KG', 1, 1);
insert into mercadoria (id, tipo, codigo, codigoIntegracao, descricao, descricaoReduzida, ativo, unidadeMedidaId)
	values (2, 1, '2002', '2002', 'Feijão carioca 1kg', 'FEIJAO 1KG', 1, 1);
insert into mercadoriacodigo (id, codigo, mercadoriaId) values (1, '17891000100100', 1);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (1, 1, 1, 1, 25.9, 0);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (2, 2, 1, 1, 24.5, 0);
insert into mercadoriapreco (id, tabelaPrecoId, lojaId, mercadoriaId, precoVenda, precoOferta) values (3, 1, 1, 2, 8.99, 7.49);
insert into usuario (id, codigo, nome, login, ativo, utilizapdv) values (1, 1, 'Operador', 'operador', 1, 1);
insert into usuario (id, codigo, nome, login, ativo, utilizapdv) values (2, 2, 'Supervisor', 'supervisor', 1, 1);
insert into grupousuario (id, descricao, tipo) values (1, 'Operadores', 43);
insert into grupousuario (id, descricao, tipo) values (2, 'Supervisores', 26);
insert into usuariogrupo (id, grupoUsuarioId, usuarioId) values (1, 1, 1);
insert into usuariogrupo (id, grupoUsuarioId, usuarioId) values (2, 2, 2);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (1, 2, 23);
insert into grupousuariooperacao (id, grupoUsuarioId, operacao) values (2, 2, 25);
