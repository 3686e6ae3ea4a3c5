// Stand-in backend for the app's Parse server and content host: the real parse-server (on
// PostgreSQL) at /parse, answering the app's AppXML queries and serving the JSON files they name,
// and the placeholder images those files point at under /img. Started by up.sh.
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const PORT = +(process.env.PORT || 1337);
const HOST = process.env.HOST || '127.0.0.1';
// The host the app is written against; it goes into every ParseFile URL the app fetches.
const PUBLIC_URL = process.env.PUBLIC_URL || `http://parse-server.example:${PORT}/parse`;
const DATABASE_URI = process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse';

async function main() {
  const server = new ParseServer({
    databaseURI: DATABASE_URI,
    appId: 'YOUR_APP_ID',
    // No clientKey: the app sends an empty one.
    masterKey: process.env.MASTER_KEY || 'LOCAL_MASTER_KEY',
    serverURL: `http://127.0.0.1:${PORT}/parse`,
    publicServerURL: PUBLIC_URL,
    filesAdapter: new FSFilesAdapter(), // uploads go to ./files
    allowClientClassCreation: false,
    logLevel: process.env.LOG_LEVEL || 'warn',
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.use('/img', express.static(path.join(__dirname, 'img')));
  app.listen(PORT, HOST, () => console.log(`parse-server on http://${HOST}:${PORT}/parse, files as ${PUBLIC_URL}`));
}

main().catch((e) => {
  console.error('startup failed', e);
  process.exit(1);
});
